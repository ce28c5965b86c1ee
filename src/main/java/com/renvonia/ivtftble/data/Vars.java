/*
 * Groups app-wide constants in nested interfaces, whose fields are implicitly public, static and
 * final. They cover intent codes, work states, axis labels and titles, current scale factors,
 * command byte sequences, voltage channels and date formats.
 */
package com.renvonia.ivtftble.data;

public class Vars {
    public interface IntentType{
        int IDVG = 0;
        int IDVD = 1;
        int IT = 2;
        int ABOUT = 3;
    }

    public interface WorkState{
        boolean begin = true ;
        boolean end = false ;
    }

    public interface LabelType{
        String label_vg = "Vg" ;
        String label_vd = "Vd" ;
        String label_vb = "Vb" ;
    }

    public interface TitleStr{
        /**
         * Each row pairs the current label with Vgs, Vds or time, in the same order as IntentType
         * IDVG, IDVD and IT.
         */
        String[][] linear_title = {
                {"I (A)" ,
                        "Vgs (V)"},
                {"I (A)" ,
                        "Vds (V)"},
                {"I (A)" ,
                        "time (s)"}
        } ;
        String[][] log_title = {
                {"Log(I) (A)" ,
                        "Vgs (V)"} ,
                {"Log(I) (A)" ,
                        "Vds (V)"} ,
                {"Log(I) (A)" ,
                        "time (s)"}
        } ;
    }

    public interface CurrentUnit{
        /**
         * Indexed by the UNIT_ constants: UNIT_NA = 3 selects 1e-9 and UNIT_ZERO selects 0. Index
         * 6 holds 1 and has no named constant.
         */
        double[] unitK = {0 ,
                                                    1e-15 ,
                                                    1e-12 ,
                                                    1e-9 ,
                                                    1e-6 ,
                                                    1e-3 ,
                                                    1};
        int UNIT_ZERO = 0 ;
        int UNIT_FA = 1 ;
        int UNIT_PA = 2 ;
        int UNIT_NA = 3 ;
        int UNIT_UA = 4 ;
        int UNIT_MA = 5 ;
    }

    public interface CmdVoltage{
        /**
         * Arrays in an interface are single shared mutable instances, so code must not write into
         * them.
         */
        byte[] HEAD_SINGLE = {(byte) 0xf0, 0x01, (byte) 0xa1, 0x11};
        byte[] HEAD_MULTI = {(byte) 0xf0 , 0x01 , (byte)0xa8 , 0x11};
        byte[] HEAD_DEBUG = {(byte) 0xf1 , 0x07};
        byte[] END = {0x0D , 0x0A};    // "\r\n"
    }

    public interface CurrentFilter{
        byte[] cmd = {0x11 , 0x12 , 0x13 , 0x00} ;
    }

    public interface VoltageType{
        int VG = 0 ;
        int VD = 1 ;
        int VS = 2 ;
        int VB = 3 ;
    }

    public interface DateFormat{
        int horizontal_line = 0 ;
        int slash_line = 1 ;
        int none = 2 ;
        int only_date = 3 ;
        int only_time = 4 ;
    }
}
