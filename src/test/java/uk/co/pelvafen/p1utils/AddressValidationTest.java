package uk.co.pelvafen.p1utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.co.pelvafen.p1utils.util.AddressValidation;

/** The address rules that compose, contact editing and delivery receipts rest on. */
public class AddressValidationTest {
    private final AddressValidation addresses = AddressValidation.getDefaultInstance();

    @Test
    public void normalisesTypedAddressesAndNeverReturnsNull() {
        assertEquals("+447700900123", addresses.getAddress(" +44 (0)7700-900 123 "));
        assertEquals("07700900123", addresses.getAddress("07700 900123"));
        assertEquals("bob@example.com", addresses.getAddress(" Bob@Example.com"));
        assertEquals("bob", addresses.getAddress(" bob "));
        assertEquals("", addresses.getAddress(null));
    }

    @Test
    public void validatesMobilesAndMail() {
        assertTrue(addresses.isValidMobile("+44 7700 900123"));
        assertFalse(addresses.isValidMobile("12345"));
        assertFalse(addresses.isValidMobile("0770O 900123"));
        assertTrue(addresses.isValidMail(" bob@example.com "));
        assertFalse(addresses.isValidMail("bob@example"));
        assertFalse(addresses.isValidMail(""));
    }

    @Test
    public void onlySmartDeviceSendersAreAcknowledged() {
        assertTrue(addresses.isStandardMessage("+447700900123"));
        assertTrue(addresses.isStandardMessage("bob@example.com"));
        assertTrue(addresses.isStandardMessage(null));
        assertFalse(addresses.isStandardMessage("bob"));
    }
}
