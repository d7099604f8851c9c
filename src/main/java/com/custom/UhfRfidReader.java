/*
 * Drives a UHF RFID UART reader as one lazily created instance and adds temperature- and
 * sensor-tag commands on top of the inherited device API. Each read command converts a hex filter
 * to chars, encodes the numeric parameter as two bytes through encodeParam, calls the device API,
 * and when the status element is zero returns a fixed-length slice of the response as hex. The
 * inventory methods send their command and report a zero status as true. The matching getReceived
 * methods each parse one buffered tag report into a TagData, so callers poll them repeatedly until
 * they return null.
 */
package com.custom;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

class UhfRfidReader extends RFIDWithUHFUART {

    private static UhfRfidReader instance;

    private UhfRfidReader() throws ConfigurationException {
        super();
    }

    /**
     * 单例
     *
     * @return 返回实例，创建失败返回null
     */
    public static synchronized UhfRfidReader getInstance() {
        if (instance == null) {
            synchronized (UhfRfidReader.class) {
                if (instance == null) {
                    try {
                        instance = new UhfRfidReader();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 【气温标签】读取标签校准数据
     *
     * @param filter 过滤参数（十六进制字符串）
     * @param mode   模式
     * @param cmdLen 参数，乘以100后按2字节传入
     * @return 返回读到的8字节校准数据（十六进制字符串），如果入参有误或出错返回null
     */
    public String readCalibrationData(String filter, int mode, int cmdLen) {
        // A null or empty filter, or one the hex conversion turns into null, returns null before
        // any device call.
        if (filter == null || filter.length() == 0) {
            return null;
        }
        char[] filterCmd = StringUtility.hexString2Chars(filter); // 作为命令
        if (filterCmd == null) {
            return null;
        }
        // e.g. cmdLen 3 becomes 300 = 0x012C and is sent as {0x01, 0x2C}.
        char[] param = encodeParam(cmdLen);
        char[] response = getDeviceAPI().UHFGetCalibrationData(filterCmd, (char)mode, param);
        // A zero first element counts as success; the payload starts at index 2 and exactly 8
        // elements are copied, so the response must hold at least 10.
        if (response != null && response[0] == '\0') {
            char[] result = new char[8];
            for (int i = 0; i < 8; i++) {
                result[i] = response[i + 2];
            }
            return StringUtility.chars2HexString(result, result.length);
        } else {
            return null;
        }
    }

    /**
     * 【气温标签】读取片上RSSI
     *
     * @param filter 过滤参数（十六进制字符串）
     * @param mode   模式
     * @param cmdLen 参数，乘以100后按2字节传入
     * @return 返回读到的2字节数据（十六进制字符串），如果入参有误或出错返回null
     */
    public String readOnChipRssi(String filter, int mode, int cmdLen) {
        if (filter == null || filter.length() == 0) {
            return null;
        }
        char[] filterCmd = StringUtility.hexString2Chars(filter); // 作为命令
        if (filterCmd == null) {
            return null;
        }
        char[] param = encodeParam(cmdLen);
        // Same request and response handling as readCalibrationData, keeping the 2 payload
        // elements from index 2.
        char[] response = getDeviceAPI().UHFGetOnChipRSSI(filterCmd, (char)mode, param);
        if (response != null && response[0] == '\0') {
            char[] result = new char[2];
            for (int i = 0; i < 2; i++) {
                result[i] = response[i + 2];
            }
            return StringUtility.chars2HexString(result, result.length);
        } else {
            return null;
        }
    }

    /**
     * 【气温标签】读取片上RSSI和温度码
     *
     * @param filter 过滤参数（十六进制字符串）
     * @param mode   模式
     * @param cmdLen 参数，乘以100后按2字节传入
     * @return 返回读到的4字节数据（十六进制字符串），如果入参有误或出错返回null
     */
    public String readOnChipRssiAndTemp(String filter, int mode, int cmdLen) {
        if (filter == null || filter.length() == 0) {
            return null;
        }
        char[] filterCmd = StringUtility.hexString2Chars(filter); // 作为命令
        if (filterCmd == null) {
            return null;
        }
        char[] param = encodeParam(cmdLen);
        // Same handling, keeping 4 payload elements from index 2.
        char[] response = getDeviceAPI().UHFGetOnChipRSSIAndTempCode(filterCmd, (char)mode, param);
        if (response != null && response[0] == '\0') {
            char[] result = new char[4];
            for (int i = 0; i < 4; i++) {
                result[i] = response[i + 2];
            }
            return StringUtility.chars2HexString(result, result.length);
        } else {
            return null;
        }
    }

    /**
     * 【变色标签】读取传感器测量码
     *
     * @param filter 过滤参数（十六进制字符串）
     * @param mode   模式
     * @param cmdLen 参数，乘以100后按2字节传入
     * @return 返回读到的2字节数据（十六进制字符串），如果入参有误或出错返回null
     */
    public String readSensorCode(String filter, int mode, int cmdLen) {
        if (filter == null || filter.length() == 0) {
            return null;
        }
        char[] filterCmd = StringUtility.hexString2Chars(filter); // 作为命令
        if (filterCmd == null) {
            return null;
        }
        char[] param = encodeParam(cmdLen);
        // Same handling, keeping 2 payload elements from index 2.
        char[] response = getDeviceAPI().UHFGetSensorCode(filterCmd, (char)mode, param);
        if (response != null && response[0] == '\0') {
            char[] result = new char[2];
            for (int i = 0; i < 2; i++) {
                result[i] = response[i + 2];
            }
            return StringUtility.chars2HexString(result, result.length);
        } else {
            return null;
        }
    }

    /**
     * 【气温标签】读取温度码
     *
     * @param filter 过滤参数（十六进制字符串）
     * @param mode   模式
     * @param cmdLen 参数，乘以100后按2字节传入
     * @return 返回读到的2字节数据（十六进制字符串），如果入参有误或出错返回null
     */
    public String readTemperatureCode(String filter, int mode, int cmdLen) {
        if (filter == null || filter.length() == 0) {
            return null;
        }
        char[] filterCmd = StringUtility.hexString2Chars(filter); // 作为命令
        if (filterCmd == null) {
            return null;
        }
        char[] param = encodeParam(cmdLen);
        // Same handling, keeping 2 payload elements from index 2.
        char[] response = getDeviceAPI().UHFGetTempertureCode(filterCmd, (char)mode, param);
        if (response != null && response[0] == '\0') {
            char[] result = new char[2];
            for (int i = 0; i < 2; i++) {
                result[i] = response[i + 2];
            }
            return StringUtility.chars2HexString(result, result.length);
        } else {
            return null;
        }
    }

    /**
     * 【气温标签】盘询气温标签V2版本
     *
     * @param mode  模式
     * @param param 参数，乘以100后按2字节传入
     * @return 成功返回true
     */
    public boolean inventoryTempTagV2(int mode, int param) {
        char[] params = encodeParam(param);
        // Only a zero status from the device call counts as success.
        return getDeviceAPI().UHFInventoryTempTag2((char) mode, params) == 0;
    }

    /**
     * 【气温标签】读取到气温标签（V2版本）
     *
     * @return TagData 解析出来的一组标签，多个标签需要多次调用；没有数据返回null
     */
    public TagData getReceivedTempTagV2() {
        // Receives one tag report, laid out as a length element, a raw block, an extra-data
        // length, the extra data, and then the fixed-size fields.
        char[] temp = new char[150];
        TagData data;
        if(getDeviceAPI().UHFGetTempTagReceived2(temp) > 0) {
            //响应Code
            char responseCode = temp[0];
            // temp[0] gives the length of the raw block starting at temp[1]. Values below 2 leave
            // no room for the two leading chars skipped before the EPC, and the extra-length slot
            // must fall inside the buffer.
            if (responseCode < 2 || responseCode + 1 >= temp.length) {
                return null;
            }
            // e.g. responseCode 14: the raw block is temp[1..14], the EPC is temp[3..14] (12
            // chars), and the extra length sits at temp[15].
            int idx = responseCode + 1;
            // 附加数据长度
            char extraLen = temp[idx];
            // Continuing the example, with extraLen 0 idx stays 15 and the advance below makes it
            // 16; with extraLen 4 idx becomes 16 and then 21.
            if (extraLen > '\0') {
                idx = responseCode + 2;
            }
            // epc
            char[] rawData = new char[responseCode];
            char[] epcCode = new char[responseCode - 2];
            char[] copyEpcCode = Arrays.copyOfRange(temp, 1, 1 + rawData.length);
            // The EPC is the raw block without its first two chars.
            char[] epc = Arrays.copyOfRange(copyEpcCode, 2, 2 + epcCode.length);
            // 附加数据
            char[] extraData = new char[extraLen];
            if (extraData.length > 0) {
                Arrays.copyOfRange(temp, idx, idx + extraData.length);
            }
            // Moves idx to the first fixed field.
            idx += extraLen + 1;
            // The fixed tail is PC 2 + CRC 2 + temperature 2 + port 1 = 7 chars; a shorter
            // remainder returns null.
            if (idx + 7 > temp.length) {
                return null;
            }
            // pc
            char[] pc = new char[2];
            char[] pcData = Arrays.copyOfRange(temp, idx, idx + pc.length);
            idx += 2;
            // crc
            char[] crc = new char[2];
            char[] crcData = Arrays.copyOfRange(temp, idx, idx + crc.length);
            idx += 2;
            // temp
            char[] tempCode = new char[2];
            char[] tempCodeData = Arrays.copyOfRange(temp, idx, idx + tempCode.length);
            idx += 2;
            // port
            char[] portCode = new char[1];
            char[] portCodeData = Arrays.copyOfRange(temp, idx, idx + portCode.length);
            data = new TagData();
            data.setEpc(StringUtility.chars2HexString(epc, epc.length));
            data.setPc(StringUtility.chars2HexString(pcData, pcData.length));
            data.setCrc(StringUtility.chars2HexString(crcData, crcData.length));
            // The 16-bit big-endian code read as a signed value, then integer-divided by 10,
            // truncating toward zero. For example, 0xFF9C = -100 gives -100 / 10 = -10.
            data.setTemperature(
                    "" + ((short) (((0xff & tempCodeData[0]) << 8) | (0xff & tempCodeData[1]))) / 10);
            // The port char widens to an int antenna number.
            data.setAntennaId(portCodeData[0]);
        } else {
            data = null;
        }
        return data;
    }

    /**
     * 【气温标签】盘询气温标签
     *
     * @param mode  模式
     * @param param 参数，乘以100后按2字节传入
     * @return 成功返回true
     */
    public boolean inventoryTempTag(int mode, int param) {
        char[] params = encodeParam(param);
        return getDeviceAPI().UHFInventoryTempTag((char) mode, params) == 0;
    }
    /**
     * 【气温标签】读取到气温标签
     *
     * @return TagData 解析出来的一组标签，多个标签需要多次调用；没有数据返回null
     */
    public TagData getReceivedTempTag() {
        // Uses the same header parsing as getReceivedTempTagV2, but this report's tail also
        // carries the TID and RSSI ahead of the PC.
        char[] temp = new char[150];
        TagData data;
        if(getDeviceAPI().UHFGetTempTagReceived(temp) > 0) {
            //响应Code
            char responseCode = temp[0];
            if (responseCode < 2 || responseCode + 1 >= temp.length) {
                return null;
            }
            int idx = responseCode + 1;
            // 附加数据长度
            char extraLen = temp[idx];
            if (extraLen > '\0') {
                idx = responseCode + 2;
            }
            // epc
            char[] rawData = new char[responseCode];
            char[] epcCode = new char[responseCode - 2];
            char[] copyEpcCode = Arrays.copyOfRange(temp, 1, 1 + rawData.length);
            char[] epc = Arrays.copyOfRange(copyEpcCode, 2, 2 + epcCode.length);
            // 附加数据
            char[] extraData = new char[extraLen];
            if (extraData.length > 0) {
                Arrays.copyOfRange(temp, idx, idx + extraData.length);
            }
            idx += extraLen + 1;
            // The tail is TID 8 + RSSI 2 + PC 2 + CRC 2 + temperature 2 + port 1 = 17 chars.
            if (idx + 17 > temp.length) {
                return null;
            }
            // tid
            char[] tid = new char[8];
            char[] tempData = Arrays.copyOfRange(temp, idx, idx + tid.length);
            idx += 8;
            // rssi
            char[] rssi = new char[2];
            char[] rssiData = Arrays.copyOfRange(temp, idx, idx + rssi.length);
            idx += 2;
            // pc
            char[] pc = new char[2];
            char[] pcData = Arrays.copyOfRange(temp, idx, idx + pc.length);
            idx += 2;
            // crc
            char[] crc = new char[2];
            char[] crcData = Arrays.copyOfRange(temp, idx, idx + crc.length);
            idx += 2;
            // temp
            char[] tempCode = new char[2];
            char[] tempCodeData = Arrays.copyOfRange(temp, idx, idx + tempCode.length);
            idx += 2;
            // port
            char[] portCode = new char[1];
            char[] portCodeData = Arrays.copyOfRange(temp, idx, idx + portCode.length);
            data = new TagData();
            data.setAntennaId(portCodeData[0]);
            data.setTid(StringUtility.chars2HexString(tempData, tempData.length));
            data.setEpc(StringUtility.chars2HexString(epc, epc.length));
            // Same signed, divided-by-10 conversion as in the V2 parser.
            data.setTemperature(
                    "" + ((short) (((0xff & tempCodeData[0]) << 8) | (0xff & tempCodeData[1]))) / 10);
            data.setRssi(StringUtility.chars2HexString(rssiData, rssiData.length));
            data.setPc(StringUtility.chars2HexString(pcData, pcData.length));
            data.setCrc(StringUtility.chars2HexString(crcData, crcData.length));
        } else {
            data = null;
        }
        return data;
    }


    /**
     * 写标签校准数据
     *
     * @param pwd                  十六进制字符串，为空时返回false
     * @param mode                 模式
     * @param cmdLen               参数，乘以100后按2字节传入
     * @param writeCalibrationData 要写入标签的数据（十六进制字符串）
     * @return 写成功返回true，入参为空或失败返回false
     */
    public boolean writeCalibrationData(String pwd, int mode, int cmdLen, String writeCalibrationData) {
        // Both pwd and the data must be non-empty hex; null, empty or unconvertible input returns
        // false without contacting the device.
        if (pwd == null || pwd.length() == 0 || writeCalibrationData == null || writeCalibrationData.length() == 0) {
            return false;
        }
        char[] pawDa = StringUtility.hexString2Chars(pwd);
        if (pawDa == null) {
            return false;
        }
        char[] writeCalibrationDataDa = StringUtility.hexString2Chars(writeCalibrationData);
        if (writeCalibrationDataDa == null) {
            return false;
        }
        char[] param = encodeParam(cmdLen);
        // The password, mode char, encoded parameter and data are passed in that order, and only
        // status 0 counts as success.
        int status = getDeviceAPI().UHFWriteCalibrationData(pawDa, (char)mode, param, writeCalibrationDataDa);
        return status == 0;
    }

    /**
     * Only the low 16 bits of cmdLen*100 are sent, high byte first, so cmdLen fits from 0 to 655;
     * e.g. 655 gives 65500 = {0xFF, 0xDC}.
     */
    private char[] encodeParam(int cmdLen) { // 转换参数
        int binParam = cmdLen * 100;
        char[] param = new char[] {
                (char) ((binParam >> 8) & 0x00ff), (char) (binParam & 0x00ff)
        };
        return param;
    }

    /**
     * Holds one parsed tag report as hex strings, except the antenna number; the V2 parser never
     * sets tid or rssi, so those stay null.
     */
    public class TagData {
        private String epc;
        private int antennaId;
        private String pc;
        private String crc;
        /**
         * A decimal string of the signed code divided by 10, e.g. "-10".
         */
        private String temperature;
        private String rssi;
        private String tid;

        public void setTid(String tid) {
            this.tid = tid;
        }


        public void setEpc(String epc) {
            this.epc = epc;
        }

        public String getEpc() {
            return epc;
        }


        public void setRssi(String rssi) {
            this.rssi = rssi;
        }

        public void setPc(String pc) {
            this.pc = pc;
        }

        public String getPc() {
            return pc;
        }

        public String getCrc() {
            return crc;
        }

        public int getAntennaId() {
            return antennaId;
        }

        public String getTid() {
            return tid;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public String getRssi() {
            return rssi;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setCrc(String crc) {
            this.crc = crc;
        }

        public void setAntennaId(int antennaId) {
            this.antennaId = antennaId;
        }
    }
}
