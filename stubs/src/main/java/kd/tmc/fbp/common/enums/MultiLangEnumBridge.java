// Stand-in for the treasury base library's multi-language enum text (not the real product): gives the default text.
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String description;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String description, String resourceId, String project) {
        this.description = description;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String getDescription() {
        return description;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, project);
    }
}
