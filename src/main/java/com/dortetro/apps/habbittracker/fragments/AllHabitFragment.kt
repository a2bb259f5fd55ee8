/*
 * Shows every stored habit in a vertical list, ordered by orderPosition, and rebuilds the list
 * when an UPDATE_DATA broadcast arrives. onViewCreated registers the receiver and builds the list
 * through setAdapter, and onDestroyView unregisters it, so those two calls stay paired. setAdapter
 * re-reads the database, makes a new adapter over habitList and wires the item, edit and delete
 * clicks. A delete asks for confirmation first. If the habit has reminders, its alarms and
 * AlarmItem rows are removed, then the habit itself is deleted and the list is rebuilt.
 */
package com.dortetro.apps.habbittracker.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.apps.alarm.R
import com.dortetro.apps.alarm.configuration.AlarmApplication
import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import com.dortetro.apps.habbittracker.adapters.AllHabitAdapter
import com.dortetro.apps.habbittracker.main.MainActivity
import com.dortetro.apps.habbittracker.main.StatisticActivity
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.reactiveandroid.query.Delete
import com.reactiveandroid.query.Select
import org.koin.core.context.KoinContextHandler

class AllHabitFragment : BaseFragment() {
    /**
     * Kept from onViewCreated so the broadcast receiver can rebuild the list on the same view.
     */
    lateinit  var mView: View
    /**
     * Lets the click listener object inside setAdapter reach the lazily resolved alarms manager.
     */
    internal fun getAlarms() = alarms

    // Resolved from the global Koin root scope
    private val alarms: IAlarmsManager  by lazy { KoinContextHandler.get().get<IAlarmsManager>() }

    /**
     * Replaced on every setAdapter call. Click positions index into it, so it must be the same
     * list the current adapter shows.
     */
    internal var habitList: ArrayList<HabitItem> = ArrayList()
    private lateinit var allHabitAdapter: AllHabitAdapter


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_all_habit, container, false)
    }

    /**
     * Undoes the registration made in onViewCreated, so each created view holds exactly one
     * registration.
     */
    override fun onDestroyView() {
        hostActivity.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // hostActivity is a lateinit set by BaseFragment.onViewCreated, so the super call above
        // must run before this line.
        alarmApplication = hostActivity.applicationContext as AlarmApplication

        val filter = IntentFilter()
        filter.addAction(Constants.UPDATE_DATA)
        hostActivity.registerReceiver(broadcastReceiver, filter)
        mView = view
        setAdapter(mView)

    }

    /**
     * Reloads habits from the database on each call and replaces both habitList and the adapter.
     * Any exception is only printed, which leaves the list as it was.
     */
    internal fun setAdapter(view: View) {
        try {
            // The habit with orderPosition 0 appears first, then 1, then 2, from the top of the
            // list down.
            habitList = Select.from(HabitItem::class.java)
                .orderBy("orderPosition ASC")
                .fetch() as ArrayList<HabitItem>

            allHabitAdapter = AllHabitAdapter(hostActivity, habitList)
            view.findViewById<RecyclerView>(R.id.recyclerViewAllHabits).layoutManager =
                LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.recyclerViewAllHabits).setHasFixedSize(true)
            view.findViewById<RecyclerView>(R.id.recyclerViewAllHabits).adapter = allHabitAdapter

            // The adapter reports adapter positions, which map directly onto habitList because the
            // adapter was built from that list.
            allHabitAdapter.setItemClickListener(object :
                AllHabitAdapter.ItemClickListener {
                override fun onItemClick(position: Int) {
                    if (habitList[position] != null) {
                        // Passes the habit as the "item" extra, so HabitItem must be Serializable
                        // or Parcelable for this putExtra overload to apply.
                        this@AllHabitFragment.startActivity(
                            Intent(
                                hostActivity,
                                StatisticActivity::class.java
                            ).putExtra("item", habitList[position])
                        )
                    }
                }

                // Editing is handed to the host, which must be a MainActivity or this cast throws
                // a ClassCastException.
                override fun onEditClick(position: Int) {
                    (hostActivity as MainActivity).addEditHabit(habitList[position])
                }

                override fun onDeleteClick(position: Int) {
                    try {
                        val at = AlertDialog.Builder(hostActivity)
                        val dialogView = hostActivity.layoutInflater.inflate(R.layout.dialog_delete_habit, null)
                        at.setView(dialogView)
                        val alertDialog = at.create()
                        // A transparent window background lets the dialog layout's own background
                        // show instead of the default frame.
                        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        alertDialog.show()
                        dialogView.findViewById<AppCompatButton>(R.id.btn_dlt).setOnClickListener {
                            alertDialog.dismiss()
                            // When isReminder is 1, the alarms linked to this habit through
                            // AlarmItem rows are deleted first, and getAlarm returning null skips
                            // that entry.
                            if (habitList[position].isReminder == 1) {
                                try {
                                    val itemsList = Select.from(AlarmItem::class.java)
                                        .where("habitId='" + habitList[position].id + "'")
                                        .fetch()
                                    for (i in itemsList.indices) {
                                        getAlarms().getAlarm(itemsList[i].alarmId)?.delete()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } finally {
                                    // Runs in finally, so the AlarmItem rows are removed even if
                                    // deleting an alarm throws.
                                    Delete.from(AlarmItem::class.java).where("habitId=" + habitList[position].id).execute()
                                }
                            }
                            // After the habit row is deleted, setAdapter re-queries the database
                            // so the list and the click positions match the stored data again.
                            habitList[position].delete()
                            setAdapter(view)
                        }
                        dialogView.findViewById<AppCompatButton>(R.id.btn_cancel).setOnClickListener {
                            alertDialog.dismiss()
                        }
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }
                   
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Responds only to UPDATE_DATA, the single action in the filter registered in onViewCreated.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Constants.UPDATE_DATA) {
                setAdapter(mView)

            }
        }
    }
}
