/*
 * Gathers R.drawable ids for device images, section icons and intro pictures, so views pick an
 * image by field name. Every field before the last three is final and tied to R.
 */
package app.core;

/**
 * Drawable resource ids, each joined to its resource in R.
 */
public abstract class DrawableRes {
    /**
     * Each *Homepage field names its own resource, apart from the plain device icon of the same
     * kind. For example, a2dpHomepage is not btA2dp.
     */
    public static final int a2dpHomepage = R.drawable.a2dp_homepage;
    public static final int airConditioner = R.drawable.air_conditioner;
    public static final int airpodsA2dpHomepage = R.drawable.airpods_a2dp_homepage;
    public static final int airpodsHeadsetHomepage = R.drawable.airpods_headset_homepage;
    public static final int airpodsPairingCapsule = R.drawable.airpods_pairing_capsule;
    public static final int airpodsProCapsule = R.drawable.airpods_pro_capsule;
    public static final int airpodsProHomepage = R.drawable.airpods_pro_homepage;
    /**
     * btA2dp, btCar, btFlash, btHandle and btHandleZk each have a homepage counterpart
     * (a2dpHomepage, carHomepage, flashHomepage, handleHomepage, handleZkHomepage). btDevice has
     * none.
     */
    public static final int btA2dp = R.drawable.bt_a2dp;
    public static final int btCar = R.drawable.bt_car;
    public static final int btDevice = R.drawable.bt_device;
    public static final int btFlash = R.drawable.bt_flash;
    public static final int btHandle = R.drawable.bt_handle;
    public static final int btHandleZk = R.drawable.bt_handle_zk;
    public static final int camera = R.drawable.camera;
    public static final int car = R.drawable.car;
    public static final int carHomepage = R.drawable.car_homepage;
    public static final int cardLoading = R.drawable.card_loading;
    public static final int cardMenuRemoveIcon = R.drawable.card_menu_remove_icon;
    public static final int cardMenuSettingIcon = R.drawable.card_menu_setting_icon;
    /**
     * caseAlt/caseDefault, leftBud/leftBudAlt, rightBud/rightBudAlt and
     * disconnected/disconnectedAlt come in pairs of separate resources, and the caller chooses
     * which of each pair to load.
     */
    public static final int caseAlt = R.drawable.case_alt;
    public static final int caseDefault = R.drawable.case_default;
    public static final int castImage = R.drawable.cast_image;
    /**
     * The *Pad fields (castImagePad, introImageFirstPad, introImageSecondPad,
     * secondSectionImagePad) and checkTablet are separate resources from their base images.
     * Nothing in this class picks one by screen size.
     */
    public static final int castImagePad = R.drawable.cast_image_pad;
    public static final int castSectionIcon = R.drawable.cast_section_icon;
    public static final int check = R.drawable.check;
    public static final int checkTablet = R.drawable.check_tablet;
    /**
     * defaultDevice, deviceCenterIcon, devicePlaceholder, emptyDevice and emptyIcon are five
     * distinct resources. A fallback image must be chosen by field, not assumed shared.
     */
    public static final int defaultDevice = R.drawable.default_device;
    public static final int deviceCenterIcon = R.drawable.device_center_icon;
    public static final int devicePlaceholder = R.drawable.device_placeholder;
    public static final int disconnected = R.drawable.disconnected;
    public static final int disconnectedAlt = R.drawable.disconnected_alt;
    public static final int emptyDevice = R.drawable.empty_device;
    public static final int emptyIcon = R.drawable.empty_icon;
    public static final int flashHomepage = R.drawable.flash_homepage;
    public static final int flexibleNavigationIcon = R.drawable.flexible_navigation_icon;
    public static final int handleHomepage = R.drawable.handle_homepage;
    public static final int handleZkHomepage = R.drawable.handle_zk_homepage;
    public static final int headset = R.drawable.headset;
    public static final int headsetGradient = R.drawable.headset_gradient;
    public static final int headsetNeck = R.drawable.headset_neck;
    public static final int imac = R.drawable.imac;
    public static final int introImageFirst = R.drawable.intro_image_first;
    public static final int introImageFirstPad = R.drawable.intro_image_first_pad;
    public static final int introImageSecond = R.drawable.intro_image_second;
    public static final int introImageSecondPad = R.drawable.intro_image_second_pad;
    public static final int iphone = R.drawable.iphone;
    public static final int keyboard = R.drawable.keyboard;
    public static final int lamp = R.drawable.lamp;
    public static final int leftBud = R.drawable.left_bud;
    public static final int leftBudAlt = R.drawable.left_bud_alt;
    public static final int macbook = R.drawable.macbook;
    /**
     * mainSectionIcon, secondSectionIcon and castSectionIcon are separate icons.
     * secondSectionImage and its Pad form are separate pictures from the icon of the same section.
     */
    public static final int mainSectionIcon = R.drawable.main_section_icon;
    public static final int microCardLoading = R.drawable.micro_card_loading;
    public static final int networkLostIcon = R.drawable.network_lost_icon;
    public static final int pad = R.drawable.pad;
    public static final int pc = R.drawable.pc;
    public static final int pencil = R.drawable.pencil;
    public static final int phone = R.drawable.phone;
    public static final int rightBud = R.drawable.right_bud;
    public static final int rightBudAlt = R.drawable.right_bud_alt;
    public static final int secondSectionIcon = R.drawable.second_section_icon;
    public static final int secondSectionImage = R.drawable.second_section_image;
    public static final int secondSectionImagePad = R.drawable.second_section_image_pad;
    public static final int thirdBluetooth = R.drawable.third_bluetooth;
    public static final int tv = R.drawable.tv;
    public static final int twoWheelCar = R.drawable.two_wheel_car;
    public static final int watch = R.drawable.watch;
    public static final int wristband = R.drawable.wristband;
    /**
     * Drawable resource ids, held as static fields that are not final.
     */
    public static int drawableThird = 2131231911;
    /**
     * drawableFirst and drawableSecond, like drawableThird above, hold literal ids rather than R
     * references. They are public and not final, so any code can reassign them, and a reader gets
     * the value last stored.
     */
    public static int drawableFirst = 2131231863;
    /**
     * The initializer stores this value once when the class loads, and it stays until some code
     * assigns another.
     */
    public static int drawableSecond = 2131231895;
}
