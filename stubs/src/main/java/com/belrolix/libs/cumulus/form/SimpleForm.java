// Stand-in for the Cumulus form library (relocated under this plugin's package), written from the calls the plugin makes.
package com.belrolix.libs.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A form of text and buttons; the answer is the index of the button clicked.
 */
public final class SimpleForm implements Form {

    private final Builder builder;

    private SimpleForm(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() { return new Builder(); }

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder(builder.title + "\n" + builder.content);
        for (int i = 0; i < builder.buttons.size(); i++) text.append("\n  [").append(i).append("] ").append(builder.buttons.get(i));
        return text.toString();
    }

    @Override
    public boolean answer(String answer) {
        if (!answer.matches("\\d{1,9}") || Integer.parseInt(answer) >= builder.buttons.size()) return false;
        if (builder.handler != null) builder.handler.accept(new Response(Integer.parseInt(answer)));
        return true;
    }

    /** The button a player clicked. */
    public record Response(int getClickedButtonId) {}

    /** Collects a simple form's parts in order. */
    public static final class Builder {

        private String title = "";
        private String content = "";
        private final List<String> buttons = new ArrayList<>();
        private Consumer<Response> handler;

        public Builder title(String text) { title = text; return this; }
        public Builder content(String text) { content = text; return this; }
        public Builder button(String text) { buttons.add(text); return this; }
        public Builder validResultHandler(Consumer<Response> then) { handler = then; return this; }
        public SimpleForm build() { return new SimpleForm(this); }
    }
}
