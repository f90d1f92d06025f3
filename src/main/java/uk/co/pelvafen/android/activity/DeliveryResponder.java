/*
 * Builds a delivery acknowledgement for an incoming push notification and hands it to
 * RestProviderClient.deliveryAck, using the stored account's username and password. There are two
 * parallel paths, processNotification2 → sendAck2 and processNotification → sendAck, and both fill
 * the notification's ack table the same way. sendAck also marks the matching local history row as
 * acked before sending. ServiceUtil is fetched lazily from the application context and cached.
 * getToday keeps a cached calendar set to the current day's midnight.
 */
package uk.co.pelvafen.android.activity;

import android.content.Context;
import android.util.Log;

import java.util.GregorianCalendar;
import java.util.HashMap;

import uk.co.pelvafen.android.activity.util.ServiceUtil;
import uk.co.pelvafen.android.application.P1Application;
import uk.co.pelvafen.android.notify.MyC2MDNotification;
import uk.co.pelvafen.android.rest.RestNotifyConstants;
import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.account.AccountRequest;
import uk.co.pelvafen.entity.message.PushMessageRequest;
import uk.co.pelvafen.p1db2.dao.AccountDB;
import uk.co.pelvafen.p1db2.dao.HistoryDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.p1utils.util.AddressValidation;
import uk.co.pelvafen.rest.service.RestProviderClient;
import uk.co.pelvafen.util.GenericConstants;

public class DeliveryResponder
{
    public static final String TAG = "PageOne";
    /**
     * Cached midnight calendar returned by getToday; it is rebuilt only when still null or on a
     * dry run.
     */
    private GregorianCalendar todayCal;
    private Context ctx = null;
    private ServiceUtil serviceUtil = null;

    public DeliveryResponder()
    {
        ctx = P1BaseApplication.getInstance().getApplicationContext();
    }

    /**
     * Resolves ServiceUtil once and caches it. If ctx is not the P1Application itself, ctx is
     * replaced by its application context and then cast, so a different application class would
     * throw ClassCastException here.
     */
    private ServiceUtil getServiceUtil()
    {
        if (serviceUtil == null) {
            if (ctx instanceof P1Application) {
                serviceUtil = ((P1Application) ctx).getServiceUtil();
            } else {
                ctx = ctx.getApplicationContext();
                serviceUtil = ((P1Application) ctx).getServiceUtil();
            }
        }

        return serviceUtil;
    }

    /**
     * Logs after sendAck2 returns, including when it returned early without sending anything.
     */
    public void processNotification2(MyC2MDNotification payload)
    {
            sendAck2(payload);
            Log.d(TAG, getClass().getSimpleName() + "After Send ACK");
    }

    public void sendAck2(MyC2MDNotification payload)
    {
        // With no stored account nothing is sent, because the credentials for the request come
        // from this record.
        AccountDB acc = getServiceUtil().checkAccount();

        if (acc == null)
        {
            return;
        }

        int type = payload.getPayloadType();
        P1Application p1App = ((P1Application) ctx.getApplicationContext());
        // The battery level is read once and sent as the device.battery string.
        int prevBatStatus = p1App.getBatteryLevel();
        HashMap tmpPayload = payload.getAckTable();
        // The ack goes back to whoever sent the message. The ack table already holds source and
        // destination swapped (convert2AckTable), so the sender is read from msg.destination.
        String fromSrc = (String) tmpPayload.get("msg.source");
        String toSrc = (String) tmpPayload.get("msg.destination");
        AddressValidation av = AddressValidation.getDefaultInstance();
        // Messages that the address check treats as standard get no ack, and the method returns
        // before the ack table is modified.
        if (av.isStandardMessage(toSrc))
        {
            return;
        }

        // String concatenation turns a missing rid into the text "null" rather than leaving the
        // key out.
        tmpPayload.put("msg.rid", "" + payload.getPayloadTable().get("msg.rid"));
        tmpPayload.put("msg.destination", toSrc); //update toSrc
        tmpPayload.put("msg.source", fromSrc);
        tmpPayload.put("device.battery", "" + prevBatStatus);

        // Lone-worker start and stop acks carry msg.type and fixed text but no location. Silent
        // pings and every other type get location data from getLocation(type). Only the final
        // branch leaves msg.type unset.
        if (GenericConstants.TypeID.TID_LW_START.getValue() == type)
        {
            tmpPayload.put("msg.type", "" + type);
            tmpPayload.put("msg.text", "Message Delivered, LoneWorker service started.");
            // The interval is read from the payload table here, whereas sendAck uses
            // payload.getInterval().
            tmpPayload.put("lw.interval", "" + payload.getPayloadTable().get("lw.interval"));
        }
        else if (GenericConstants.TypeID.TID_LW_STOP.getValue() == type)
        {
            tmpPayload.put("msg.type", "" + type);
            tmpPayload.put("msg.text", "Message Delivered, LoneWorker service stopped.");

        }
        else if (GenericConstants.TypeID.TID_SILENT_PING.getValue() == type)
        {
            RestNotifyConstants.setLocationData(tmpPayload, p1App.getLocation(type));

            tmpPayload.put("msg.type", "" + type);
            tmpPayload.put("msg.text", "Silent Ping Response.");
        }
        else
        {
            RestNotifyConstants.setLocationData(tmpPayload, p1App.getLocation(type));

            tmpPayload.put("msg.text", "Message Delivered");
        }

        if (tmpPayload != null && tmpPayload.size() > 0)
        {

            Log.d(TAG, "ACK PACKET :: " + tmpPayload.toString());
            Log.d(TAG, getClass().getSimpleName() + "Start RestIntentService");
            // msg.lid is added after the packet is logged, so the logged map lacks it. sendAck
            // adds it earlier.
            tmpPayload.put("msg.lid", "" + payload.getRowID());//local id

            PushMessageRequest request = new PushMessageRequest();
            // The entries are copied into a new map, so later puts on the ack table do not reach
            // the request's map (a shallow copy).
            HashMap map = new HashMap();
            map.putAll(tmpPayload);
            request.setMessageMap(map);

            AccountRequest ac = new AccountRequest();
            ac.setUsername(acc.getUname());
            ac.setPassword(acc.getPwd());
            request.setAccount(ac);
            // The row id is unboxed to long and then narrowed to int. A value above
            // Integer.MAX_VALUE wraps, for example 2147483648 becomes -2147483648.
            request.setRowID((int) (long) payload.getRowID());

            RestProviderClient.getInstance().deliveryAck(request,  ctx);
        }
    }

    public void processNotification(MyC2MDNotification payload)
    {
        sendAck(payload);
        Log.d(TAG, getClass().getSimpleName() + "After Send ACK");
    }

    public void sendAck(MyC2MDNotification payload)
    {
        // Same flow as sendAck2, except for where msg.lid and lw.interval come from and the
        // history update before sending.
        AccountDB acc = getServiceUtil().checkAccount();

        if (acc == null)
        {
            return;
        }

        int type = payload.getPayloadType();
        P1Application p1App = ((P1Application) ctx.getApplicationContext());
        int prevBatStatus = p1App.getBatteryLevel();
        HashMap tmpPayload = payload.getAckTable();
        String fromSrc = (String) tmpPayload.get("msg.source");
        String toSrc = (String) tmpPayload.get("msg.destination");
        AddressValidation av = AddressValidation.getDefaultInstance();
        if (av.isStandardMessage(toSrc))
        {
            return;
        }

        tmpPayload.put("msg.rid", "" + payload.getPayloadTable().get("msg.rid"));
        tmpPayload.put("msg.destination", toSrc); //update toSrc
        tmpPayload.put("msg.source", fromSrc);
        // The local row id is set before logging here, so it appears in the ACK PACKET log line.
        tmpPayload.put("msg.lid", "" + payload.getRowID());//local id
        tmpPayload.put("device.battery", "" + prevBatStatus);

        if (GenericConstants.TypeID.TID_LW_START.getValue() == type)
        {
            tmpPayload.put("msg.type", "" + type);
            tmpPayload.put("msg.text", "Message Delivered, LoneWorker service started.");
            tmpPayload.put("lw.interval","" + payload.getInterval());
        }
        else if (GenericConstants.TypeID.TID_LW_STOP.getValue() == type)
        {
            tmpPayload.put("msg.type", "" + type);
            tmpPayload.put("msg.text", "Message Delivered, LoneWorker service stopped.");

        }
        else if (GenericConstants.TypeID.TID_SILENT_PING.getValue() == type)
        {
            RestNotifyConstants.setLocationData(tmpPayload, p1App.getLocation(type));

            tmpPayload.put("msg.type", "" + type);
            tmpPayload.put("msg.text", "Silent Ping Response.");
        }
        else
        {
            RestNotifyConstants.setLocationData(tmpPayload, p1App.getLocation(type));

            tmpPayload.put("msg.text", "Message Delivered");
        }

        if (tmpPayload != null && tmpPayload.size() > 0)
        {

            Log.d(TAG, "ACK PACKET :: " + tmpPayload.toString());
            Log.d(TAG, getClass().getSimpleName() + "Start RestIntentService");

            PushMessageRequest request = new PushMessageRequest();
            HashMap map = new HashMap();
            map.putAll(tmpPayload);
            request.setMessageMap(map);

            AccountRequest ac = new AccountRequest();
            ac.setUsername(acc.getUname());
            ac.setPassword(acc.getPwd());
            request.setAccount(ac);
            // The row id is passed without the int narrowing used in sendAck2.
            request.setRowID(payload.getRowID());

            // The history row with the same row id is loaded, converted to its acked form and
            // saved before deliveryAck is called, so the local record shows acked even if the send
            // later fails.
            HistoryDB historyDB = DbProviderClientSyn.getInstance().findHistoryByRowID(payload.getRowID());
            historyDB = RestRequestFactory.getAckedContentValues(historyDB);
            DbProviderClientSyn.getInstance().saveHistory(historyDB);

           RestProviderClient.getInstance().deliveryAck(request,  ctx);
        }
    }

    /**
     * Returns today at 00:00:00.000 in the default time zone. For example, a call at 14:35:20.123
     * yields that day's midnight. Later calls reuse the cached value unless isDryRun is true,
     * which always rebuilds it from the current time.
     */
    public GregorianCalendar getToday(boolean isDryRun)
    {
        if (todayCal == null || isDryRun)
        {
            todayCal = new GregorianCalendar();
            todayCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
            todayCal.set(GregorianCalendar.MINUTE, 0);
            todayCal.set(GregorianCalendar.SECOND, 0);
            todayCal.set(GregorianCalendar.MILLISECOND, 0);
        }
        return todayCal;
    }

}
