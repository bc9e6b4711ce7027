// Stand-in for the Cumulus form library (relocated under this plugin's package), written from the calls the plugin makes.
package com.belrolix.libs.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A form of toggles; the answer is each toggle's value, in order.
 */
public final class CustomForm implements Form {

    private final Builder builder;

    private CustomForm(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() { return new Builder(); }

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder(builder.title);
        for (int i = 0; i < builder.toggles.size(); i++) {
            text.append("\n  [").append(i).append("] ").append(builder.toggles.get(i))
                .append(": ").append(builder.defaults.get(i) ? "ON" : "OFF");
        }
        return text.toString();
    }

    @Override
    public boolean answer(String answer) {
        String[] values = answer.trim().split("\\s+");
        if (values.length != builder.toggles.size()) return false;
        List<Boolean> toggles = new ArrayList<>();
        for (String value : values) {
            if (!value.equals("true") && !value.equals("false")) return false;
            toggles.add(Boolean.parseBoolean(value));
        }
        if (builder.handler != null) builder.handler.accept(new Response(toggles));
        return true;
    }

    /** The toggle values a player sent. */
    public record Response(List<Boolean> toggles) {
        public boolean getToggle(int index) { return toggles.get(index); }
    }

    /** Collects a custom form's parts in order. */
    public static final class Builder {

        private String title = "";
        private final List<String> toggles = new ArrayList<>();
        private final List<Boolean> defaults = new ArrayList<>();
        private Consumer<Response> handler;

        public Builder title(String text) { title = text; return this; }
        public Builder toggle(String text, boolean defaultValue) { toggles.add(text); defaults.add(defaultValue); return this; }
        public Builder validResultHandler(Consumer<Response> then) { handler = then; return this; }
        public CustomForm build() { return new CustomForm(this); }
    }
}
