/*
 * Chooses four resource ids from the carrier mode once, at class initialization: the first of each
 * pair when mode is NORMAL, the second otherwise.
 */
package jp.obtenor.app.cocoppa_pot.util.resource;

public class CarrierResIds {

    public static int primaryResId = CarrierConfig.mode == CarrierConfig.CarrierType.NORMAL ? 2131034223 : 2131034224;
    public static int secondaryResId = CarrierConfig.mode == CarrierConfig.CarrierType.NORMAL ? 2131034225 : 2131034226;
    public static int tertiaryResId = CarrierConfig.mode == CarrierConfig.CarrierType.NORMAL ? 2131034158 : 2131034160;
    public static int quaternaryResId = CarrierConfig.mode == CarrierConfig.CarrierType.NORMAL ? 2131034159 : 2131034161;

}
