package org.cyridor.hello.service.model;

/**
 * Holds the ids of the service types selected on the add-service-type screen. "0" alone means
 * nothing is selected.
 */
public class ServiceTypeSelection {

    private static volatile ServiceTypeSelection instance;

    private String[] selectedIds = new String[] { "0" };

    private ServiceTypeSelection() {
    }

    public static ServiceTypeSelection getInstance() {
        if (instance == null) {
            synchronized (ServiceTypeSelection.class) {
                if (instance == null) {
                    instance = new ServiceTypeSelection();
                }
            }
        }
        return instance;
    }

    public String[] getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(String[] selectedIds) {
        this.selectedIds = selectedIds;
    }
}
