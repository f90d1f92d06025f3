package uk.co.pelvafen.p1db2.provider;

/**
 * A sub class of the P1MessagingContentProvider.
 * */
public class P1MessagingSmartDeviceContentProvider extends P1MessagingContentProvider {
    // Used to set the authority
    public static final String SMARTDEVICE_AUTHORITY = "uk.co.pelvafen.p1db2.provider.P1MessagingSmartDeviceContentProvider";
}
