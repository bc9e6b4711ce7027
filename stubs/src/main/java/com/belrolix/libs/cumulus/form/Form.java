// Stand-in for the Cumulus form library (relocated under this plugin's package), written from the calls the plugin makes.
package com.belrolix.libs.cumulus.form;

/**
 * A form shown to a Bedrock player.
 */
public interface Form {

    /** The form as the client shows it: title, content and its buttons or toggles. */
    String describe();

    /**
     * Turns the client's answer into the form's response and hands it to the valid-result
     * handler; returns false, calling nothing, when the answer does not fit the form.
     */
    boolean answer(String answer);
}
