package com.taldavia.taldavia.model.events;

/**
 * Classe : Event.java
 * <p/>
 * Description : L'object Event est une représentation en Java d'un événement faisant partie d'un Flux / StackFlux pour l'application.
 */
public class Event {

    /* Variables */
    // Récupération du nom de l'événement
    private String eventName;

    // Récupération du nom du flux
    private String flux;

    // Récupération de l'identifiant Google
    private String gaid;

    // Récupération de la version de l'application
    private String appVersion;

    /* Contructeurs */
    public Event() {}

    /* Getters et Setters */
    public String getEventName() { return eventName; }
    /**
     * Plain holder: every field starts null and the getters return whatever was last set, with no
     * defaults or checks.
     */
    public void setEventName(String eventName) { this.eventName = eventName; }

    public String getFlux() { return flux; }
    public void setFlux(String flux) { this.flux = flux; }

    public String getGaid() { return gaid; }
    public void setGaid(String gaid) { this.gaid = gaid; }

    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

}
