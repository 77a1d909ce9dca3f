// Stand-in for Minecraft's GUI drawing (stubs/): records every text, texture, fill, widget and tooltip drawn, at screen position.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One drawn thing; x/y/width/height are in screen coordinates (the pose applied). */
    public record Drawn(String kind, int x, int y, int width, int height, String text, int color) {
        @Override
        public String toString() {
            return kind + " @" + x + "," + y + " " + width + "x" + height + " " + text;
        }
    }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final List<int[]> scissors = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    /** Records a drawn thing at (x, y, w, h) in the current pose. */
    public void record(String kind, int x, int y, int width, int height, String text, int color) {
        Vector3f from = pose.transform(x, y);
        Vector3f to = pose.transform(x + width, y + height);
        int left = Math.round(Math.min(from.x, to.x));
        int top = Math.round(Math.min(from.y, to.y));
        drawn.add(new Drawn(kind, left, top, Math.round(Math.abs(to.x - from.x)), Math.round(Math.abs(to.y - from.y)), text, color));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("texture", x, y, width, height, texture + " uv=" + (int) u + "," + (int) v, -1);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        record("fill", Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY), String.format("#%08X", color), color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        int lines = 0;
        // This stub records text split at line breaks, each line lineHeight lower; Minecraft's
        // drawString draws the whole string as one line.
        for (String line : text.split("\n", -1)) {
            record("text", x, y + lines * font.lineHeight, font.width(line), font.lineHeight, line, color);
            lines++;
        }
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /** Records a widget (button etc.) with its label so the host can list and click it. */
    public void widget(String kind, int x, int y, int width, int height, Component message) {
        record(kind, x, y, width, height, message == null ? "" : message.getString(), -1);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        StringBuilder text = new StringBuilder();
        for (Component line : lines) {
            text.append(text.isEmpty() ? "" : "\n").append(line.getString());
        }
        renderTooltip(font, text.toString(), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, text.getString(), mouseX, mouseY);
    }

    private void renderTooltip(Font font, String text, int mouseX, int mouseY) {
        int width = 0;
        String[] lines = text.split("\n", -1);
        for (String line : lines) {
            width = Math.max(width, font.width(line));
        }
        // Placed at the mouse plus 12 across and minus 12 up, with no shift to stay inside the
        // window, unlike Minecraft, which moves such a tooltip back on screen.
        record("tooltip", mouseX + 12, mouseY - 12, width, lines.length * 10, text, -1);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        // Scissor areas are only kept on a list here and never clip what record stores; Minecraft
        // clips drawing to the stacked areas.
        scissors.add(new int[] {minX, minY, maxX, maxY});
    }

    public void disableScissor() {
        scissors.removeLast();
    }

    /**
     * Does nothing in this stub; Minecraft's flush draws the batched buffers.
     */
    public void flush() {
    }
}
