/*
 * Holds the preference keys, the close broadcast action, the in-app product id and the
 * contact-list type codes. All of the string keys are built from one shared prefix.
 */
package com.telsano.earphoneanswercallauto;

public class Constants {

    static String appStaticName = "earphone.answer.call.auto";

    static String isEnableApp = appStaticName + ".enable";
    static String isEnableEarphone = appStaticName + ".earphone";
    static String isEnableBlueTooth = appStaticName + ".bluetooth";

    static String selectContactType = appStaticName + ".select.contact.type";
    static String delay_time_set = appStaticName + ".delay.time";

    static String close_activity_intent = appStaticName + ".close.activity.intent";

    static String isPurchase = appStaticName + ".is.purchase";
    static String item = appStaticName + ".purchased";

    /**
     * These codes are stored under selectContactType. CallReceiver maps them to Contact's first,
     * second and third flag, and any value other than 0 or 1 falls to the unknown branch.
     */
    static int type_all = 0;
    static int type_contact = 1;
    static int type_unknown = 2;

    static int delay_time = 10;
}
