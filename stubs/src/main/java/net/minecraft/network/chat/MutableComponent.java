// Stand-in for the host: Minecraft's styled text with children.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {

    private final String text;
    private final List<Component> children = new ArrayList<>();
    private Style style = Style.f_131099_;

    public MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_7220_(Component child) {
        children.add(child);
        return this;
    }

    public MutableComponent m_130948_(Style value) {
        style = value;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(text);
        children.forEach(child -> result.append(child.getString()));
        return result.toString();
    }

    @Override
    public String legacy() {
        StringBuilder result = new StringBuilder(text.isEmpty() ? "" : style.legacy() + text);
        // Children print only their own codes; in Minecraft a child's unset style fields come from
        // its parent.
        children.forEach(child -> result.append(child.legacy()));
        return result.toString();
    }
}
