// Stand-in for Tensura's GUI (stubs/): what a screen with a scrolling list provides to its scroll bar.
package io.github.manasmods.tensura.client.screen.templates;

public interface IScrollBar {
    int getScrollBarX();

    int getScrollBarY();

    int getScrollBarTotalSpace();

    int getScrollBarListSize();

    int getScrollBarRenderCount();

    int getScrollBarWidth();

    int getScrollBarHeight();

    float getScrollOffset();

    boolean isScrolling();

    void setListStartIndex(int index);

    void setScrolling(boolean scrolling);

    void setScrollOffset(float offset);

    boolean clickedScrollBar(double mouseX, double mouseY);

    boolean draggedScrollBar(double mouseY);

    boolean scrolledScrollBar(double deltaY);

    /** The bar works only when the list holds more entries than fit. */
    default boolean isScrollBarActive() {
        return getScrollBarListSize() > getScrollBarRenderCount();
    }
}
