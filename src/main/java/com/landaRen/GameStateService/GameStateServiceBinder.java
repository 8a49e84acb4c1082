/*
 * Receives Binder calls from a client process and relays them to the game side. Registration keeps
 * a single receiver in the object returned by GameStateService.GetReceiver(), together with the
 * caller's UID, and keeps a client count through ClientRegister and ClientUnRegister.
 * SendRequestToGame parses a JSON object and handles each recognised key in turn with the same
 * requestId. For each one it validates the value and then either calls the ICSharpInterface from
 * GameInterface.GetCSharpCaller(), reports BadInputRequest, or answers with a string through
 * GameInterface.OnReqResponse. Unknown keys are ignored, and any other exception is logged.
 */
package com.landaRen.GameStateService;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 游戏端
public class GameStateServiceBinder extends IGameStateService.Stub
{
    private final GameStateService _topService;

    public GameStateServiceBinder(GameStateService service)
    {
        _topService = service;
    }

    /**
     * Only one receiver may be registered at a time. A second call gets false until the first one
     * unregisters. Synchronized, so two clients calling at once cannot both pass the check.
     */
    @Override
    public synchronized boolean RegisterReceiver(IGameStateServiceReceiver receiver) throws RemoteException
    {
        // IsCurrentReceiverIs(null) is true only while no receiver is stored, so any stored
        // receiver blocks a new registration.
        if (!GameStateService.GetReceiver().IsCurrentReceiverIs(null))
        {
            Util.LogError("More Than 1 Registers !");
            return false;
        }
        // getCallingUid gives the UID of the process making this Binder call, and it is stored
        // with the receiver.
        GameStateService.GetReceiver().SetReceiver(receiver, getCallingUid());
        // Counted only after the receiver is stored, so the count rises only for a registration
        // that succeeded.
        GameStateService.ClientRegister();
        Util.LogInfo("Receiver Registered! uid = " + GameStateService.GetReceiver().GetCallerUid());
        return true;
    }

    @Override
    public void UnRegisterReceiver(IGameStateServiceReceiver receiver) throws RemoteException
    {
        // A null receiver, or one that is not the registered one, is ignored, so the client count
        // is not changed.
        if (receiver == null || !GameStateService.GetReceiver().RemoveReceiver(receiver))
        {
            return;
        }
        // Reached only when RemoveReceiver matched the stored receiver, so each decrement pairs
        // with an earlier ClientRegister.
        GameStateService.ClientUnRegister();
        Util.LogInfo("Receiver Unregistered!");
    }

    //获取API版本
    @Override
    public String GetApiVersion() throws RemoteException
    {
        // Returns the constant from GlobalDef, so a client can check which request keys and
        // callbacks this build understands.
        return GlobalDef.ApiVersion;
    }

    //发送请求给Game
    @Override
    public void SendRequestToGame(int requestId, String json) throws RemoteException
    {
        // Null means the game has not supplied its interface yet; the request is then dropped and
        // no response of any kind is sent for this requestId.
        ICSharpInterface csharpIf = GameInterface.GetCSharpCaller();
        if (csharpIf == null)
        {
            Util.LogError("Game Not Ready");
            return;
        }
        // Reused across keys; each case assigns the variable it reads before using it, so a value
        // left over from an earlier key is never passed on.
        boolean boolValue = false;
        int requestValue = 0;
        int requestIntValue = 0;
        try
        {

            // Malformed JSON throws here and lands in the outer catch, which only logs, so the
            // game gets no BadInputRequest for that requestId.
            JSONObject json_obj = new JSONObject(json);
            // One JSON object may hold several keys, for example
            // {"SetRttNotify":1,"SetBigMemoryMode":0}, which makes two game calls that share one
            // requestId.
            Iterator<String> keys = json_obj.keys();
            while ( keys.hasNext() )
                {
                    String key = keys.next();
                    Util.DebugLogInfo(String.format("SendRequestToGame: %s", key));
                    switch (key)
                        {
                        /*多种不同类型的case语句情况类似：
                          1.使用try/catch解析json数据
                          2.在解析完毕进行业务逻辑处理
                          3.如果其中一步出错，则返回失败，跳过后续处理流程
                         */
                        case "SetRttNotify":
                            try{
                                requestValue = json_obj.getInt(key);
                            }catch( JSONException e ){
                                csharpIf.BadInputRequest(requestId);
                                // This break leaves the switch, not the while loop, so the
                                // remaining keys are still handled after a bad value.
                                break;
                            }
                            // Only exactly 1 turns the notify on; 0, 2 or -1 all turn it off
                            // rather than being rejected.
                            if( requestValue==1 ){
                                boolValue = true;
                            }else{
                                boolValue = false;
                            }
                            csharpIf.SetRttNotifyEnable(requestId, boolValue);
                            break;
                    /*直接下传命令
                     */
                        case "SetCurrentDeviceFoldScreen":
                            // The key's value is never read; the key being present is enough to
                            // send the command.
                            csharpIf.SetCurrentDeviceFoldScreen(requestId);
                            break;
                        case "RemoveResolutionLimit":
                            csharpIf.RemoveResolutionLimit(requestId);
                            break;
                        case "UseNewResolutionCalculation":
                            csharpIf.UseNewResolutionCalculation(requestId);
                            break;
                        case "SetBigMemoryMode":
                            {
                                try
                                {
                                    requestValue = json_obj.getInt(key);
                                }catch( JSONException e ){
                                    csharpIf.BadInputRequest(requestId);
                                    break;
                                }
                                if( requestValue==1 ){
                                    boolValue = true;
                                }else{
                                    boolValue = false;
                                }
                                csharpIf.SetBigMemoryModeEnable(requestId, boolValue);
                            }
                            break;
                        case "SetAvgRenderTimeEnable":
                            {
                                try{
                                    requestIntValue = json_obj.getInt(key);
                                }catch( JSONException e ){
                                    csharpIf.BadInputRequest(requestId);
                                    break;
                                }
                                // Passed on with no range check, unlike
                                // SetPlayerDetailUpdateInterval below.
                                csharpIf.SetAvgRenderTimeEnable(requestId, requestIntValue);
                            }
                            break;
                        case "SetTooBigRttThreshold":
                            {
                                try{
                                    requestValue = json_obj.getInt(key);
                                }catch( JSONException e ){
                                    csharpIf.BadInputRequest(requestId);
                                    break;
                                }
                                // The threshold goes to the game unchanged; any int is accepted.
                                csharpIf.SetTooBigRttThreshold(requestId, requestValue);
                            }
                            break;
                        case "SetNotifyPlayerDetailEnable":
                            {
                                //[0]:int, [1]: authuid, [2]: authticket
                                String authuid = null;
                                String authticket = null;
                                try
                                {
                                    // The value must be a string whose contents become a JSON
                                    // array once wrapped in brackets. For example, "1,\"u\",\"t\""
                                    // becomes [1,"u","t"], giving flag 1, uid u and ticket t.
                                    String strs = json_obj.getString(key);
                                    JSONArray jsonArr = new JSONArray("[" + strs + "]");
                                    requestValue = jsonArr.getInt(0);
                                    // Unlike SetRttNotify, any flag other than 0 or 1 is rejected
                                    // with BadInputRequest.
                                    if (requestValue != 0 && requestValue != 1)
                                    {
                                        csharpIf.BadInputRequest(requestId);
                                        break;
                                    }
                                    boolValue = (requestValue == 1) ? true : false;
                                    if (boolValue == true)
                                    {
                                        // Only enabling needs the uid and ticket; a missing
                                        // element throws JSONException and ends up as
                                        // BadInputRequest. A bare "0" is enough to disable.
                                        authuid = jsonArr.getString(1);
                                        authticket = jsonArr.getString(2);
                                    }
                                }
                                catch (JSONException e)
                                {
                                    csharpIf.BadInputRequest(requestId);
                                    break;
                                }

                                try
                                {
                                    // 开启时需要鉴权
                                    if (boolValue == true && !GameInterface.IsOemInWhiteList(authuid, authticket))
                                    {
                                        // 鉴权未通过
                                        GameInterface.OnReqResponse(requestId, "auth_failed");
                                        break;
                                    }
                                }
                                catch (Exception e)
                                {
                                    // An exception thrown by the whitelist check counts as a
                                    // failed check, so the game setting is left unchanged and the
                                    // client gets auth_failed.
                                    Util.LogException(e);
                                    GameInterface.OnReqResponse(requestId, "auth_failed");
                                    break;
                                }

                                // Reached when disabling, or when enabling has passed the
                                // whitelist check; the uid and ticket are used only for that check
                                // and are not passed to the game.
                                csharpIf.SetNotifyPlayerDetailEnable(requestId, boolValue);
                            }
                            break;
                        case "SetPlayerDetailUpdateInterval":
                            {
                                try{
                                    requestIntValue = json_obj.getInt(key);
                                }catch( JSONException e ){
                                    csharpIf.BadInputRequest(requestId);
                                    break;
                                }
                                // GlobalDef sets the lower bound at 90 ms: 50 is rejected and 90
                                // is accepted. There is no upper bound.
                                if (requestIntValue < GlobalDef.MinimumPlayerDetailUpdateIntervalMs)
                                {
                                    csharpIf.BadInputRequest(requestId);
                                    break;
                                }
                                csharpIf.SetPlayerDetailUpdateInterval(requestId, requestIntValue);
                            }
                            break;
                        case "SetThreadTimeLineEnable":
                            {
                                try{
                                    requestValue = json_obj.getInt(key);
                                }catch( JSONException e ){
                                    csharpIf.BadInputRequest(requestId);
                                    break;
                                }
                                if( requestValue>0 ){
                                    // create shared memory blocks
                                    ThreadTimeline.CreateSharedMemory();
                                    // Success is decided by SharedMemoryReady after the create
                                    // attempt. The descriptors of blocks 0 and 1 and memSize then
                                    // go to the registered receiver before the client is told
                                    // success.
                                    if (ThreadTimeline.SharedMemoryReady())
                                    {
                                        // Reads the first two entries of
                                        // ThreadTimeline.sharedMemBlocks; they are sent as fd0 and
                                        // fd1.
                                        ParcelFileDescriptor fd0 = ThreadTimeline.sharedMemBlocks[0].ipcFd;
                                        ParcelFileDescriptor fd1 = ThreadTimeline.sharedMemBlocks[1].ipcFd;
                                        GameStateService.GetReceiver().ThreadsTimelineSharedMemCreated(fd0, fd1, ThreadTimeline.memSize);
                                        // response request
                                        GameInterface.OnReqResponse(requestId, "success");
                                    }
                                    else
                                    {
                                        GameInterface.OnReqResponse(requestId, "failed to create shared memory");
                                    }
                                } else {
                                    // Destroys only memory that exists, and still answers success,
                                    // so turning the timeline off twice is harmless.
                                    if (ThreadTimeline.SharedMemoryReady())
                                    {
                                        ThreadTimeline.DestroySharedMemory();
                                    }
                                    GameInterface.OnReqResponse(requestId, "success");
                                }
                            }
                            break;
                        // Unrecognised keys are skipped silently and no response is sent for them.
                        default:
                            break;
                        }
                }
        }
        catch( Exception e )
            {
                // An exception from a game call or a receiver call also ends here and stops the
                // loop, so keys after it are not handled. The client learns nothing, since its
                // proxy sends this call one-way.
                Util.LogException(e);
            }
    }
}
