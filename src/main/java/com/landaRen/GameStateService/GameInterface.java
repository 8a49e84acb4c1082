/*
 * Static bridge between a game's C# side, native code and GameStateService. Game events become
 * one-key JSON strings handed to GameStateService.UpdateGameInfo, which queues them for the bound
 * receiver. It also holds two whitelists of MD5 hex digests, one of package names and one of
 * device model plus MAC, and checks callers against them. GC events from native code are sent only
 * after SetGcNotifyEnable(true), and they carry the thread ids set by SetSingleThreadGc or
 * SetMultiplyThreadGc.
 */
package com.landaRen.GameStateService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInterface
{
    /**
     * Set by SetCSharpCaller; GameStateService reads it to forward bind and client events, and
     * defers them while it is null.
     */
    private static ICSharpInterface _csharpCaller;

    /**
     * True once a package whitelist has arrived, even if it held no usable entries.
     */
    private static boolean _packageNameMd5Settle;
    private static final HashSet<String> _packageNameMd5Set = new HashSet<>();
    private static final HashSet<String> _oemMd5Set = new HashSet<>();
    /**
     * When set, both whitelist checks pass without hashing.
     */
    private static boolean _allPass = false;
    private static boolean _enableGcNotify = false;
    private static String _gcMarkTidArray = null;
    private static boolean _isMultiplyThreadGc = false;
    public static boolean IsServiceActive()
    {
        return GameStateService.IsServiceActive();
    }

    /**
     * Setting the caller replays any bind or client registration that happened before it existed.
     */
    public static void SetCSharpCaller(ICSharpInterface icsi)
    {
        _csharpCaller = icsi;
        Util.LogInfo("CSharp Caller Settle");
        GameStateService.OnCSharpCallerSettle();
    }

    public static ICSharpInterface GetCSharpCaller()
    {
        return _csharpCaller;
    }

    public static void OnGameDestroy()
    {
        GameStateService.OnGameDestroy();
    }

    public static void UpdateGameInfo(String data) {
        GameStateService.UpdateGameInfo(data);
    }

    /**
     * Wraps the response under its id as key: id 7 with data "ok" gives {"7":"ok"}.
     */
    public static void OnReqResponse(int id, String data) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(String.valueOf(id), data);
        GameInterface.UpdateGameInfo(jsonObject.toString());

    }

    /**
     * The receiver is told the game is ready before the version and the supported event list are
     * queued.
     */
    public static void NotifyGameReady(String serviceVersion, String supportedEvents) throws JSONException {
        Util.LogInfo("Game Ready !");
        GameStateService.NotifyGameReady();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("V_GssInfoVersion", serviceVersion);
        jsonObject.put("V_AvailablePlayerEvent", supportedEvents);
        GameInterface.UpdateGameInfo(jsonObject.toString());
    }

    /**
     * Replaces the whole set. Entries are kept exactly as split, so a space after a comma becomes
     * part of the next digest and that entry will not match.
     */
    public static void OnPkgWhiteList(String data)
    {
        _packageNameMd5Settle = true;
        Util.LogInfo("White List Settle");
        _packageNameMd5Set.clear();
        List<String> md5List = Arrays.asList(data.split(","));
        _packageNameMd5Set.addAll(md5List);
    }

    public static void OnOemWhiteList(String data)
    {
        Util.LogInfo("OEM White List Settle");
        _oemMd5Set.clear();
        // A null or empty list leaves the set empty, so every OEM check fails unless all-pass mode
        // is set.
        if (data != null && !data.isEmpty()) {
            List<String> md5List = Arrays.asList(data.split(","));
            _oemMd5Set.addAll(md5List);
        }
    }

    public static boolean PkgWhiteListSettle() {
        return _packageNameMd5Settle;
    }

    /**
     * Before any list arrives the set is empty, so every name fails the lookup.
     */
    public static boolean IsPkgNameInWhiteList(String packageName) throws NoSuchAlgorithmException {
        if (_allPass) {return true;}
        boolean result;
        Util.DebugBeginTrace("Verify white list");
        String md5 = CalcMd5(packageName);
        result = _packageNameMd5Set.contains(md5);
        if (!result) {
            Util.DebugLogInfo(String.format("Not Match, Caller Pkg = %s, Md5 = %s", packageName, md5));
        }
        Util.DebugEndTrace();
        return result;
    }

    public static boolean IsOemInWhiteList(String deviceModel, String deviceMac) throws NoSuchAlgorithmException {
        if (_allPass) {return true;}
        boolean result;
        // Null becomes empty and both values are trimmed, then joined without a separator, so a
        // stored entry must be the digest of the two strings run together.
        if (deviceModel == null) {
            deviceModel = "";
        } else {
            deviceModel = deviceModel.trim();
        }
        if (deviceMac == null) {
            deviceMac = "";
        } else {
            deviceMac = deviceMac.trim();
        }
        String md5 = CalcMd5(deviceModel + deviceMac);
        result = _oemMd5Set.contains(md5);
        if (!result) {
            Util.DebugLogInfo(String.format("OEM Not Match, DeviceModel = %s, DeviceMac = %s, Md5 = %s", deviceModel, deviceMac, md5));
        }
        return result;
    }

    /**
     * getBytes uses the platform default charset, and toString(16) gives lowercase hex. A digest
     * that starts with a zero nibble yields fewer than 32 characters, so stored entries must
     * follow the same form to match.
     */
    private static String CalcMd5(String str) throws NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("MD5");
        instance.update(str.getBytes());
        // hex digest without leading zeros
        return new BigInteger(1, instance.digest()).toString(16);
    }

    public static void SetGcNotifyEnable(boolean enable)
    {
        _enableGcNotify = enable;
    }

    public static void SetSingleThreadGc() {
        _isMultiplyThreadGc = false;
        _gcMarkTidArray = null;
        Util.LogInfo("Game Gc Single Thread");
    }

    /**
     * The multi-thread flag is set even when the ids are null; in that case the previous id string
     * is kept.
     */
    public static void SetMultiplyThreadGc(String gcThreadIds) {
        _isMultiplyThreadGc = true;
        if (gcThreadIds == null) {
            Util.DebugLogError("MultiplyThreadGc Ids Null");
            return;
        }
        _gcMarkTidArray = gcThreadIds;
        Util.LogInfo("Game Gc Multi Thread");
    }

    /**
     * Must run before any native method; it loads the library and then lets native code set up its
     * Java environment.
     */
    public static void LoadNativeLibrary()
    {
        System.loadLibrary("gamestateservice");
        NativeInitJavaEnv();
    }

    public static native void NativeInitJavaEnv();

    public static native long NativeGetGameIl2cppGcEventPtr();

    // invoke by cpp
    public static void CppCallOnGameGcMarkBegin() throws JSONException
    {
        if (!_enableGcNotify) {return;}
        JSONObject jsonObject = new JSONObject();
        // Multi-thread mode sends the stored id string as given; single-thread mode sends the id
        // of the thread running this callback.
        if (_isMultiplyThreadGc) {
            jsonObject.put("T_GcMarkBegin", _gcMarkTidArray);
        } else {
            jsonObject.put("T_GcMarkBegin", Integer.toString(android.os.Process.myTid()));
        }
        GameInterface.UpdateGameInfo(jsonObject.toString());
    }

    public static void CppCallOnGameGcMarkEnd() throws JSONException
    {
        if (!_enableGcNotify) {return;}
        JSONObject jsonObject = new JSONObject();
        // The end event carries an empty value, unlike the begin event's thread ids.
        jsonObject.put("T_GcMarkEnd", "");
        GameInterface.UpdateGameInfo(jsonObject.toString());
    }

    /**
     * Passes the block id and byte count straight to the current receiver.
     */
    public static void ThreadsTimelineDataReady(int blockId, int bytesCount)
    {
        GameStateService.GetReceiver().ThreadsTimelineDataReady(blockId, bytesCount);
    }

    public static void DebugSetAllPassMode()
    {
    }

    /**
     * Logs the caller and GC settings, then the service's own state.
     */
    public static void ReportState()
    {

        Util.DebugLogInfo("CSharpCallerReady = " + (_csharpCaller != null));
        Util.DebugLogInfo("MultiThreadGc = " + _isMultiplyThreadGc);
        if (_isMultiplyThreadGc) {
            if (_gcMarkTidArray != null) { Util.DebugLogInfo("MultiThreadGcTid = " + _gcMarkTidArray); }
        }
        GameStateService.ReportState();
    }
}
