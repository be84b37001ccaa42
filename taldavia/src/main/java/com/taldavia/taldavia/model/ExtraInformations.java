package com.taldavia.taldavia.model;

/**
 * This silences warnings such as those for the upper-case public field names.
 */
@SuppressWarnings("ALL")
public class ExtraInformations {

    /**
     * Watermark pour signifier la fin de l'article
     */
    public String TITLE = ""; // titre pour la cloture
    /**
     * Every field starts as an empty string, so readers never get null unless it is set
     * explicitly.
     */
    public String SUBTITLE = ""; // sous-titre pour la cloture
    public String TEXT = ""; // texte pour la cloture
    public String POLL_URL = ""; // lien vers le poll associé à l'article
    public String POLL_DELAYS = ""; // définit les propres délais d'attente entre deux réponses
}
