/*
 * Manages one fluid-cloud card for the pay scan business. showCard sends the show intent and sets
 * a flag, setCard stores the card that update pushes data to, and dismissCard sends an END intent
 * and resets the card, the flag and the delay. dismissCardDelay schedules dismissCard on a
 * background handler, and rescheduleDismiss restarts that countdown using the stored delay.
 * getOrCreate returns one shared instance.
 */
package app.nordevia

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.securepay.util.SecurePayLog
import org.json.JSONObject

/**
 * 流体云卡片方法管理类
 */
class NordeViaManager(private val context: Context) {
    /**
     * Created on first use and backed by its own HandlerThread, so dismissRunnable runs off the
     * caller's thread. It falls back to the main looper if the thread's looper is null.
     */
    private val handler by lazy {
        val handlerThread = HandlerThread("NordeViaManager")
        handlerThread.start()
        handlerThread.looper?.let {
            Handler(it)
        } ?: Handler(Looper.getMainLooper())
    }
    
    // 用来保存当前的card
    private var card: SeedlingCard? = null
    private var hasShowingCard = false    // 标记是否有卡片正在展示

    // 统计当前正在展示的卡片数量
    private fun getShowingCardCount(): Int {
        var showingCardCount = 0
        // Adds up the sizes of all lists in the card map, and a null map gives 0. For example,
        // lists of sizes 1 and 2 give 3.
        SeedlingTool.getSeedlingCardMap()?.values?.let { showingCardLists ->
            for (showingCardList in showingCardLists) {
                showingCardCount += showingCardList.size
            }
        }
        return showingCardCount
    }

    fun dismissCard() {
        SecurePayLog.warning("NordeViaManager", "[dismissCard] showingCardList size:${getShowingCardCount()},hasShowingCard: $hasShowingCard")
        // The flag set by showCard also triggers END, which covers a card that the map does not
        // list yet.
        if ((getShowingCardCount() > 0) || hasShowingCard) {
            val seedlingIntent = SeedlingIntent(
                System.currentTimeMillis(),
                "pantanal.intent.business.app.system.PAY_SCAN",
                SeedlingIntentFlagEnum.END,
            )
            SeedlingTool.sendSeedling(context, seedlingIntent)
        }

        card = null
        hasShowingCard = false
        // -1 stops rescheduleDismiss from posting again after a dismissal.
        delayMillis = -1
        handler?.removeCallbacks(dismissRunnable)
    }

    private var delayMillis: Long = -1L
    fun dismissCardDelay(delayMillis: Long) {
        SecurePayLog.debugTagged("NordeViaManager", "[dismissCardDelay]")
        // Kept so rescheduleDismiss can restart the same countdown.
        this.delayMillis = delayMillis
        handler?.postDelayed(dismissRunnable, delayMillis)
    }

    private val dismissRunnable: Runnable = Runnable {
        dismissCard()
    }

    fun setCard(card: SeedlingCard) {
        this.card = card
    }

    fun clearCard(card: SeedlingCard) {
        this.card = null
    }

    /*
    * 流体云卡片更新方法
    * */
    fun update(data: JSONObject?, option: SeedlingCardOptions?) {
        SecurePayLog.errorTagged("NordeViaManager", "[update] $card")

        // Does nothing until setCard has stored a card.
        card?.let {
            SeedlingTool.updateData(it, data, option)
        }
    }
    
    companion object {
        private var instance: NordeViaManager? = null

        @Synchronized
        fun getOrCreate(context: Context): NordeViaManager {
            // @Synchronized makes the check and the creation atomic, and the first context passed
            // in is kept for every later call.
            if (instance == null) {
                instance = NordeViaManager(context)
            }
            return instance!!
        }
    }
    
    /*
    * 流体云显示卡片方法
    * */
    fun showCard(seedlingintent: SeedlingIntent) {
        SecurePayLog.warning("NordeViaManager", "[showCard]")
        // Set before the send, whatever the result.
        hasShowingCard = true
        SeedlingTool.sendSeedling(context, seedlingintent, object : IIntentResultCallBack {
            override fun onIntentResult(action: String, code: Int, msg: Boolean) {
                SecurePayLog.debugTagged("NordeViaManager", "[onIntentResult] $action=$code=$msg=${SeedlingTool.getSeedlingCardMap().keys}")
            }

            override fun onIntentResultCodeCallBack(action: String, code: Int, result: Int) {
                super.onIntentResultCodeCallBack(action, code, result)
            }
        })
    }

    fun rescheduleDismiss(context: Context, card: SeedlingCard, width: Int, height: Int) {
        // Runs only while a delay from dismissCardDelay is active. With 5000, each call restarts a
        // full 5-second countdown.
        if(delayMillis > 0) {
            handler?.removeCallbacks(dismissRunnable)
            handler?.postDelayed(dismissRunnable, delayMillis)
        }
    }
}
