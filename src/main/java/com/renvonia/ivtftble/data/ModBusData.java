package com.renvonia.ivtftble.data;

/**
 * Modbus RTU frames: address, function, content, then the CRC-16/MODBUS low byte first.
 */
public class ModBusData {

    public interface ContentData {
        // Read holding registers: start register 0x0000, count 0x0002.
        byte[] DATA_I_READ = {0x00, 0x00, 0x00, 0x02};
    }

    public static byte[] getCmd(byte address, byte function, byte[] content) {
        // The 4 extra bytes are address, function and 2 CRC bytes. DATA_I_READ gives an 8-byte
        // frame.
        byte[] frame = new byte[content.length + 4];
        frame[0] = address;
        frame[1] = function;
        System.arraycopy(content, 0, frame, 2, content.length);
        int crc = 0xFFFF;
        for (int i = 0; i < frame.length - 2; i++) {
            crc ^= frame[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                // Reflected polynomial 0xA001, starting value 0xFFFF, applied bit by bit, lowest
                // bit first.
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        // Low byte goes first, as Modbus RTU requires.
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }
}
