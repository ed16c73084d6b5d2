/*
 * Writes and reads a LicenseMsg as message type 17. store writes the license's customer, product,
 * email and company strings, then the expiry date as a byte block, then the allowed descriptor
 * classes by name, then two permission flags, and finally the network interfaces through
 * XmlObjectAssembler. restore reads the same fields in the same order, turns an empty company or
 * an empty date block back into null, and resolves the class names with Class.forName. The field
 * order is the wire format, so store and restore must change together.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.LongCodec;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class LicenseMsg$Assembler implements ManagerMsgAssembler {
    /**
     * Passed as the second argument to every string read and write in this class, so both
     * directions use the same value.
     */
    private static final String licenseAssemblerString = xorDecode(toXorChars(""));

    public int getMessageType() {
        return 17;
    }

    public Class getMessageClass() {
        return LicenseMsg.class;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        boolean old = XmlObjectAssembler.enabled;
        LicenseMsg msg = (LicenseMsg) message;
        LicenseInfo license = msg.getLicense();
        ByteArrayCodec.writeString(license.getCustomerName(), licenseAssemblerString, output);
        ByteArrayCodec.writeString(license.getProductName(), licenseAssemblerString, output);
        ByteArrayCodec.writeString(license.getEmail(), licenseAssemblerString, output);
        String company = license.getCompany();
        // A null company is written as an empty string, and restore maps a zero-length company to
        // null, so a company that really is empty also comes back as null.
        ByteArrayCodec.writeString((company != null) ? company : "", licenseAssemblerString, output);
        // storeDate returns an empty array for a null expiry date, and restoreDate reads a
        // zero-length block back as null.
        ByteArrayCodec.writeBytes(storeDate(license.getExpiryDate()), output);
        storeDescriptors(msg.getAllowedDescriptors(), output);
        BooleanValue.writeFlag(msg.isClientKeysAllowed(), output);
        BooleanValue.writeFlag(msg.isAccountQuotaAllowed(), output);
        XmlObjectAssembler.store(msg.getInterfaces(), output);
        if (AbstractEvent.dispatchDepth != 0) {
            XmlObjectAssembler.enabled = !old;
        }
    }

    public ManagerMsg restore(ConnectionContext context, long messageId, InputStream input) throws IOException {
        boolean old = XmlObjectAssembler.enabled;
        String customerName = ByteArrayCodec.readString(input, licenseAssemblerString);
        String productName = ByteArrayCodec.readString(input, licenseAssemblerString);
        String email = ByteArrayCodec.readString(input, licenseAssemblerString);
        String company = ByteArrayCodec.readString(input, licenseAssemblerString);
        Date expiryDate = restoreDate(ByteArrayCodec.readBytes(input));
        LicenseInfo license = new LicenseInfo(customerName, productName, email, (company.length() > 0) ? company : null, expiryDate);
        Class[] allowedDescriptors = restoreDescriptors(input);
        boolean clientKeysAllowed = BooleanValue.readFlag(input);
        boolean accountQuotaAllowed = BooleanValue.readFlag(input);
        // The cast assumes XmlObjectAssembler.restore yields a NetworkInterfaceInfo[]; any other
        // result type throws ClassCastException.
        NetworkInterfaceInfo[] interfaces = (NetworkInterfaceInfo[]) XmlObjectAssembler.restore(input);
        LicenseMsg licenseMsg = new LicenseMsg(context, messageId, license, allowedDescriptors, clientKeysAllowed, accountQuotaAllowed, interfaces);
        if (old) {
            AbstractEvent.dispatchDepth = (AbstractEvent.dispatchDepth
                    + 1);
        }
        return licenseMsg;
    }

    /**
     * Puts the millisecond value from getTime() into an 8-byte array at offset 0 with
     * BigEndianBits.putLong; for example, a date 1000 ms after the epoch stores the long 1000.
     */
    private byte[] storeDate(Date date) {
        if (date == null) {
            return new byte[0];
        }
        byte[] bits = new byte[8];
        (new BigEndianBits()).putLong(date.getTime(), bits, 0);
        return bits;
    }

    private Date restoreDate(byte[] bits) {
        // Any non-empty array is read as a long from offset 0, so it has to hold at least the 8
        // bytes that storeDate writes.
        return (bits.length > 0) ? new Date((new BigEndianBits()).getLong(bits, 0)) : null;
    }

    private void storeDescriptors(Class[] classes, OutputStream output) throws IOException {
        boolean old = XmlObjectAssembler.enabled;
        // The count goes first, as a long, so restoreDescriptors can size its array before it
        // reads any names.
        LongCodec.writeLong(classes.length, output);
        for (int i = 0; i < classes.length; i++) {
            // Only the class name is written, so the receiving side must be able to load a class
            // of that exact name.
            ByteArrayCodec.writeString(classes[i].getName(), licenseAssemblerString, output);
            if (old) {
                break;
            }
        }
    }

    private Class[] restoreDescriptors(InputStream input) throws IOException {
        boolean old = XmlObjectAssembler.enabled;
        try {
            // The long count is cast to int to size the array; a negative count makes the array
            // creation throw NegativeArraySizeException.
            Class[] classes = new Class[(int) LongCodec.readLong(input)];
            for (int i = 0; i < classes.length; i++) {
                // Class.forName resolves the name with this class's loader, and a name it cannot
                // find raises ClassNotFoundException.
                classes[i] = Class.forName(ByteArrayCodec.readString(input, licenseAssemblerString));
                if (old) {
                    break;
                }
            }
            return classes;
        } catch (ClassNotFoundException classNotFoundException) {
            // Wrapping keeps restore within its IOException signature, but only the message is
            // kept and the original exception is not attached as the cause.
            throw new IOException(classNotFoundException.getMessage());
        }
    }

    // Prepares an obfuscated literal for decoding; short inputs get an extra XOR on the first char.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed here with 0x15 (21); input of any other length passes
            // through unchanged.
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String xorDecode(char[] chars) {
        // For index i the key is the (i % 5)-th of 82, 110, 123, 44, 21; for example, index 2 is
        // XORed with 123.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
