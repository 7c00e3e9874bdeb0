/*
 * TextScreen that, on each advance, sets the owning GameScreen2's showExtra, showTop and showSide
 * flags, then returns the base class's advance result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessagePanel extends TextScreen {
    private GameScreen2 owner;

    public MessagePanel(GameScreen2 owner, String text) {
        super(text);
        this.owner = owner;
    }

    public final void draw(Graphics graphics) {
        super.draw(graphics);
    }

    public final boolean advance() {
        this.owner.showExtra = true;
        this.owner.showTop = true;
        this.owner.showSide = true;

        return super.advance();
    }
}
