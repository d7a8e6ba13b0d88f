// Platform stand-in: a form's data model.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    MainEntityType getDataEntityType();
}
