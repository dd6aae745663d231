package cn.jj.base;

/**
 * The calls from Java into the game's Lua side, served by the native engine (library "game").
 */
public class JJLuaJavaBridge {

    public static native int callLuaFunctionWithString(int luaFunctionId, String value);

    public static native int callLuaGlobalFunctionWithString(String luaFunctionName, String value);

    public static native int releaseLuaFunction(int luaFunctionId);
}
