package org.cyridor.hello.service.model;

/**
 * A service channel from the server's channel list, shown under its service title.
 */
public class ServiceChannelInfo {

    private String serviceId;
    private String groupId;
    private String serviceTitle;
    private String serviceName;
    private String serviceLogo;
    private String serviceDuce;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceLogo() {
        return serviceLogo;
    }

    public void setServiceLogo(String serviceLogo) {
        this.serviceLogo = serviceLogo;
    }

    public void setServiceDuce(String serviceDuce) {
        this.serviceDuce = serviceDuce;
    }
}
