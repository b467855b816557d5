/*
 * Carries out network, SMS and preference work for one tracer on its settings screen. Online
 * command requests go through ApiClients with the tracer's id, and each callback hands the result,
 * plus the SMS text, switch view and command id the caller gave, back to the presenter. Failures
 * from either request go to onErrorFromApi. Per-command state is kept in shared preferences under
 * the tracer's IMEI followed by the command id.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView

import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.SendOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

class TracerSettingsModel(private val activity: Activity,private val tracer:TracerModel) {
    /**
     * Reading this before setPresenter runs throws UninitializedPropertyAccessException, so a
     * callback arriving first would crash.
     */
    private lateinit var presenter: TracerSettingsPresenter
    /**
     * Must be called before any request returns. Callbacks report to presenter through
     * OnDataFromServerListener.
     */
    fun setPresenter(presenter: TracerSettingsPresenter){
        this.presenter=presenter
    }
    fun sendOnlineCommand(onlineCommand:String,smsCommand:String,imageViewSwitch:ImageView?,commandId:String?){
        ApiClients.sendOnlineCommand(tracer.id,onlineCommand,object : ResponseInterface{
            override fun onSuccess(data: Any?) {
                // The safe cast passes null to the presenter if data is of another type, instead
                // of throwing.
                presenter.onSendOnlineCommandResponse(data as? SendOnlineCommandResponse,smsCommand,imageViewSwitch,commandId)
            }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode,errorBody)
            }
        })
    }
    fun checkOnlineCommandResponse(requestToken:String,smsCommand:String,imageViewSwitch: ImageView?,commandId:String?){
        // Asks the server about the command identified by requestToken; the caller's extra
        // arguments are only passed through to the presenter.
        ApiClients.checkOnlineCommandResponse(tracer.id,requestToken,object : ResponseInterface{
            override fun onSuccess(data: Any?) {
                presenter.onCheckOnlineCommandResponse(data as? CheckOnlineCommandResponse,smsCommand,imageViewSwitch,commandId)
            }
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode,errorBody)
            }
        })
    }
    fun sendSMS(command:String){
        // ACTION_SENDTO with an smsto URI opens a messaging app with the number and body filled
        // in; the user still sends the message.
        val uri: Uri = Uri.parse("smsto:" + tracer.simNumber)
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", command)
        activity.startActivity(intent)
    }
    /**
     * Returns 2 when no position has been stored yet.
     */
    fun getSendCommandMethodFromSharedPreferences():Int= SharedPreferenceHelper.getInt("send_command_method_position",2)
    /**
     * The key joins IMEI and command id, so IMEI "123" and id "A1" give "123A1".
     */
    fun saveCommandStatusInSharedPreferences(commandId:String,status:Boolean) = SharedPreferenceHelper.setValue(tracer.imei+commandId,status)
    fun getCommandStatusFromSharedPreferences(commandId: String?):Boolean {
        // A null id returns false without reading preferences.
        return if (commandId==null)
            false
        else
            SharedPreferenceHelper.getBoolean(tracer.imei+commandId,false)
    }
    fun saveCommandValueInSharedPreferences(commandId:String,content:String)=SharedPreferenceHelper.setValue(tracer.imei+commandId,content)
    /**
     * Returns an empty string when nothing is stored under the key.
     */
    fun getCommandValueInSharedPreferences(commandId: String):String = SharedPreferenceHelper.getString(tracer.imei+commandId,"")
    val tracerType get() = tracer.type.code
    fun finishActivity(){
        activity.finish()
    }
    /**
     * Methods the presenter receives from this model's request callbacks.
     */
    interface OnDataFromServerListener{
        fun onSendOnlineCommandResponse(sendOnlineCommandResponse: SendOnlineCommandResponse?,smsCommand:String,imageViewSwitch: ImageView?,commandId:String?)
        fun onCheckOnlineCommandResponse(checkOnlineCommandResponse: CheckOnlineCommandResponse?,smsCommand:String,imageViewSwitch: ImageView?,commandId:String?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
