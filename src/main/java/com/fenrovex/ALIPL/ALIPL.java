package com.fenrovex.ALIPL;

/**
 * Entry point of the image-parsing library: hands out parsers (ALIPLParse) and property-string
 * readers (ALIPLPropSt), each started on creation and ended on destruction. The result object
 * comes back in the first slot of the array passed in.
 */
public final class ALIPL {
    private ALIPL() {
    }

    /**
     * The library keeps no state of its own; each parser and reader starts its own native part.
     */
    public static ALIPLError Initialize() {
        return new ALIPLError();
    }

    public static ALIPLError Uninitialize() {
        return new ALIPLError();
    }

    public static ALIPLError GetIParse(IALIPLParser[] parser) {
        ALIPLParse parse = new ALIPLParse();
        ALIPLError err = parse.Initialize();
        parser[0] = parse;
        return err;
    }

    public static ALIPLError DestroyIParse(IALIPLParser[] parser) {
        ALIPLError err = new ALIPLError();
        if (parser[0] instanceof ALIPLParse) {
            err = ((ALIPLParse) parser[0]).Uninitialize();
        }
        parser[0] = null;
        return err;
    }

    public static ALIPLError GetIPropSt(IALIPLPropSt[] propSt) {
        ALIPLPropSt reader = new ALIPLPropSt();
        ALIPLError err = reader.Initialize();
        propSt[0] = reader;
        return err;
    }

    public static ALIPLError DestroyIPropSt(IALIPLPropSt[] propSt) {
        ALIPLError err = new ALIPLError();
        if (propSt[0] instanceof ALIPLPropSt) {
            err = ((ALIPLPropSt) propSt[0]).Uninitialize();
        }
        propSt[0] = null;
        return err;
    }
}
