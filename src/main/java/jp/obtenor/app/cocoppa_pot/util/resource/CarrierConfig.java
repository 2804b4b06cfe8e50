/*
 * Holds the carrier mode; isNormal is computed once from mode when the class initializes.
 */
package jp.obtenor.app.cocoppa_pot.util.resource;

public class CarrierConfig {

    public static CarrierType mode = CarrierType.NORMAL;

    public static boolean isNormal = mode == CarrierType.NORMAL;

    public enum CarrierType {
        NORMAL,
        DOCOMO
    }
}
