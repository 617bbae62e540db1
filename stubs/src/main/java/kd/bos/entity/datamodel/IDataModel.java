// Stand-in for the host platform's form data model (not the real product); the host hands one in.
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String key);
}
