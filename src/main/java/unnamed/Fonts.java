package unnamed;

import javax.microedition.lcdui.Font;

// Default font declarations for UI text rendering
public abstract interface Fonts {
	// The default font for UI text (small system font)
    public static final Font defaultFont = createDefaultFont();

	// Queries the large and medium system fonts, returns the small one
    static Font createDefaultFont()
    {
		// The large and medium lookups are discarded; only the small font is returned.
		Font.getFont(0,0,Font.SIZE_LARGE);
		Font.getFont(0,0,Font.SIZE_MEDIUM);
		return Font.getFont(0,0,Font.SIZE_SMALL);
		
    }
}
