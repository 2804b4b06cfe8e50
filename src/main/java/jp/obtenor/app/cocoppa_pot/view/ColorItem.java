package jp.obtenor.app.cocoppa_pot.view;

/**
 * One colour swatch: its position in the picker and its six hex digits without '#'.
 */
public class ColorItem {

    public int index;

    public String colorCode;
}
