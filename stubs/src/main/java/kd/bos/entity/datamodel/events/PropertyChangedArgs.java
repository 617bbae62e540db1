// Stand-in for the host platform's property-changed event (not the real product).
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(ChangeData... changeSet) {
        this.changeSet = changeSet;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
