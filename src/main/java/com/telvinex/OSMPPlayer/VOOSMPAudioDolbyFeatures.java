/*
 * Holds one set of Dolby audio settings as a plain mutable object. Each field is public and also
 * has a getter and a setter, and the constructor fills in the defaults that the field comments
 * describe. Three nested enums pair each choice with an int code through getValue, but only the
 * program enum can map an int code back to a constant.
 */
package com.telvinex.OSMPPlayer;

public class VOOSMPAudioDolbyFeatures
{
    /**
     * Program choices, where the codes 1 to 3 pick PROGRAM_1 to PROGRAM_3 and 0 is
     * PROGRAM_DISABLE, which is also the fallback for any unknown code.
     */
    public enum VOOSMPDolbyProgram
    {
        PROGRAM_1(1),
        PROGRAM_2(2),
        PROGRAM_3(3),
        PROGRAM_DISABLE(0);
        private int value;

        private VOOSMPDolbyProgram(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Cached once because values() returns a new array copy on every call, which valueOf(int)
         * would otherwise pay for on each lookup.
         */
        private static final VOOSMPDolbyProgram[] values = values();

        /**
         * Overloads the generated valueOf(String) with a lookup by code. It scans the cached array
         * in declaration order and returns the first match, so valueOf(2) gives PROGRAM_2, while
         * valueOf(7) or valueOf(-1) gives PROGRAM_DISABLE rather than throwing.
         */
        public static VOOSMPDolbyProgram valueOf(int value)
        {
            for (int i = 0; i < values.length; i++)
            {
                if (values[i].getValue() == value)
                    return values[i];
            }
            return PROGRAM_DISABLE;
        }
    }

    public enum VOOSMPDolbyEndPoint
    {
        STEREO_SPEAKER(1),
        STEREO_HEADPHONE(2);
        private int value;

        private VOOSMPDolbyEndPoint(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        private static final VOOSMPDolbyEndPoint[] values = values();
    }

    public enum VOOSMPDolbyInputMode
    {
        SINGLE(0),
        DUAL(1);
        private int value;

        private VOOSMPDolbyInputMode(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Endpoint used for post-processing function.
     * Default is {@link VOOSMPDolbyEndPoint#STEREO_HEADPHONE}.
     */
    public VOOSMPDolbyEndPoint endPoint;
    /**
     * Enable post-processing function. default is true
     */
    public boolean postprocessing;

    /**
     * Dialogue enhancement level. Default is 0.
     */
    public int dialogueEnhancementLevel;
    /**
     * Decode and mixing dual input mode. Default is false
     */
    public boolean dualDecodingAndMixing;
    /**
     * Mixing balance for dual decoding mixing. Default is 0.
     */
    public int mixingBalance;
    /**
     * Audio decoding mixing mode. Default is {@link VOOSMPDolbyInputMode#SINGLE}
     */
    public VOOSMPDolbyInputMode inputMode;
    /**
     * Audio postprocess program settings.
     * Default is {@link VOOSMPDolbyProgram#PROGRAM_DISABLE}.
     */
    public VOOSMPDolbyProgram program;

    /**
     * Has no field comment. The constructor starts it as false, and getEnableJOC and setEnableJOC
     * read and write it.
     */
    public boolean enableJOC;

    /**
     * Sets all eight fields explicitly, so a new instance starts with the headphone endpoint,
     * post-processing on, level and balance 0, dual decoding off, single input mode, the program
     * disabled and JOC off.
     */
    public VOOSMPAudioDolbyFeatures() {
        endPoint = VOOSMPDolbyEndPoint.STEREO_HEADPHONE;
        postprocessing = true;
        dialogueEnhancementLevel = 0;
        dualDecodingAndMixing = false;
        mixingBalance = 0;
        inputMode = VOOSMPDolbyInputMode.SINGLE;
        program = VOOSMPDolbyProgram.PROGRAM_DISABLE;
        enableJOC = false;
    }

    public int getDialogueEnhancementLevel() {
        return dialogueEnhancementLevel;
    }

    public boolean getEnableJOC() { return enableJOC;}

    public VOOSMPDolbyEndPoint getEndPoint() {
        return endPoint;
    }

    public VOOSMPDolbyInputMode getInputMode() {
        return inputMode;
    }

    public int getMixingBalance() {
        return mixingBalance;
    }

    public VOOSMPDolbyProgram getProgram() {
        return program;
    }

    public boolean isDualDecodingAndMixing() {
        return dualDecodingAndMixing;
    }

    public boolean isPostprocesing() {
        return postprocessing;
    }

    /**
     * The setters store values exactly as given, with no range or null checks. Because the fields
     * are public, callers can also write them directly and bypass the setters altogether.
     */
    public void setDialogueEnhancementLevel(int dialogueEnhancementLevel) {
        this.dialogueEnhancementLevel = dialogueEnhancementLevel;
    }

    public void setDualDecodingAndMixing(boolean dualDecodingAndMixing) {
        this.dualDecodingAndMixing = dualDecodingAndMixing;
    }

    public void setEnableJOC(boolean enableJOC) {
        this.enableJOC = enableJOC;
    }

    public void setEndPoint(VOOSMPDolbyEndPoint endPoint) {
        this.endPoint = endPoint;
    }

    public void setInputMode(VOOSMPDolbyInputMode inputMode) {
        this.inputMode = inputMode;
    }

    public void setMixingBalance(int mixingBalance) {
        this.mixingBalance = mixingBalance;
    }

    public void setPostprocessing(boolean postprocessing) {
        this.postprocessing = postprocessing;
    }

    public void setProgram(VOOSMPDolbyProgram program) {
        this.program = program;
    }

}
