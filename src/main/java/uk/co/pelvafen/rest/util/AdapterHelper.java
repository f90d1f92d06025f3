/*
 * Builds and caches one shared Retrofit client on OkHttp, with a Gson converter that has custom
 * type adapters for seven message, configuration and contact types, and turns Retrofit responses
 * into P1RestEvent posts on the default EventBus. The base URL and the cached Retrofit live in
 * static fields, so every caller shares them whichever way it reaches this class. setURL clears
 * the cache, and the next getOventusAdapter call rebuilds the client against the new URL.
 * getGsonAdapter builds a separate Gson with the same adapters for JSON handled outside Retrofit.
 */
package uk.co.pelvafen.rest.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.pelvafen.entity.Status;
import uk.co.pelvafen.gson.StatusSerializer;
import uk.co.pelvafen.gson.contactlist.ContactList;
import uk.co.pelvafen.gson.contactlist.serializer.ContactListSerializer;
import uk.co.pelvafen.gson.getmessages.GetMessages;
import uk.co.pelvafen.gson.getmessages.GetSingleMessage;
import uk.co.pelvafen.gson.getmessages.serializer.MessagesSerializer;
import uk.co.pelvafen.gson.getmessages.serializer.SingleMessageSerializer;
import uk.co.pelvafen.gson.groups.Response;
import uk.co.pelvafen.gson.groups.serializer.ResponseSerializer;
import uk.co.pelvafen.gson.pushmessage.MessageComponents;
import uk.co.pelvafen.gson.pushmessage.serializer.MessageComponentsSerializer;
import uk.co.pelvafen.gson.smartdeviceconfiguration.SmartDeviceConfigDetails;
import uk.co.pelvafen.gson.smartdeviceconfiguration.serializer.SmartDeviceConfigDetailsSerielizer;
import uk.co.pelvafen.rest.event.P1RestEvent;
import uk.co.pelvafen.rest.event.RestEventType;

public class AdapterHelper {

    /**
     * Default base URL, read only when the Retrofit is built; Retrofit rejects a base URL whose
     * path does not end in '/', so any value passed to setURL needs the trailing slash.
     */
    private static String URL  = "https://smart.pager.example/";
    private static AdapterHelper adapterHelper;

    private AdapterHelper() {}


    public static String getURL() {
        return URL;
    }

    /**
     * Nulling the cache forces a rebuild on the next getOventusAdapter call; a Retrofit instance a
     * caller already holds keeps the old URL.
     */
    public static void setURL(String url) {
        URL = url;
        oventusAdapter = null;
    }

    /**
     * Lazily creates the instance on first call; the instance has no fields of its own, since all
     * state is static.
     */
    public static AdapterHelper getInstance(){
        if(adapterHelper == null){
            adapterHelper = new AdapterHelper();
        }
        return adapterHelper;
    }

    /**
     * Null until the first getOventusAdapter call and again after each setURL.
     */
    private static Retrofit oventusAdapter;

    /**
     * Logs the current URL on every call but builds the client only when the cache is null, so
     * later calls return the same instance.
     */
    public  Retrofit getOventusAdapter() {
        Log.d("PageOne","Oventus URL: "+URL);

        if (oventusAdapter == null) {
            // This list of adapters matches the one in getGsonAdapter; adding a type to one
            // without the other makes Retrofit and manual parsing map that type differently.
            GsonBuilder  builder = new GsonBuilder();
            builder.registerTypeAdapter(MessageComponents.class, new MessageComponentsSerializer());
            builder.registerTypeAdapter(SmartDeviceConfigDetails.class, new SmartDeviceConfigDetailsSerielizer());
            builder.registerTypeAdapter(Response.class, new ResponseSerializer());
            builder.registerTypeAdapter(GetSingleMessage.class, new SingleMessageSerializer());
            builder.registerTypeAdapter(GetMessages.class, new MessagesSerializer());
            builder.registerTypeAdapter(Status.class, new StatusSerializer());
            builder.registerTypeAdapter(ContactList.class, new ContactListSerializer());

            Gson gson = builder.create();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY level logs headers and full bodies of every request and response, so it is
            // used only when debug logging is enabled for the "PageOne" tag.
            interceptor.setLevel(Log.isLoggable("PageOne", Log.DEBUG)
                    ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            // Connect and write give up after 10 seconds, while reads wait up to 30 seconds for
            // the server to respond.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(interceptor);
            httpClient.writeTimeout(10, TimeUnit.SECONDS);
            httpClient.readTimeout(30, TimeUnit.SECONDS);
            httpClient.connectTimeout(10, TimeUnit.SECONDS);


             // The base URL is fixed into the Retrofit at this point, which is why setURL must
             // clear the cache for a change to take effect.
             oventusAdapter = (new Retrofit.Builder()
                    .baseUrl(URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build()).build());
        }
        return oventusAdapter;
    }

    /**
     * Creates a new Gson on each call rather than caching it, with the same seven adapters as the
     * Retrofit converter.
     */
    public  Gson getGsonAdapter()
    {
        GsonBuilder  builder = new GsonBuilder();
        builder.registerTypeAdapter(MessageComponents.class, new MessageComponentsSerializer());
        builder.registerTypeAdapter(SmartDeviceConfigDetails.class, new SmartDeviceConfigDetailsSerielizer());
        builder.registerTypeAdapter(Response.class, new ResponseSerializer());
        builder.registerTypeAdapter(GetSingleMessage.class, new SingleMessageSerializer());
        builder.registerTypeAdapter(GetMessages.class, new MessagesSerializer());
        builder.registerTypeAdapter(Status.class, new StatusSerializer());
        builder.registerTypeAdapter(ContactList.class, new ContactListSerializer());
        return builder.create();
    }

    /**
     * isSuccessful is true for codes 200 to 299; otherwise the event carries a null payload with
     * the HTTP code and message, e.g. a 404 posts (eventType, null, 404, message), and the request
     * line is logged after posting. On success the body is posted, which Retrofit leaves null for
     * an empty 204 or 205 reply.
     */
    public void processSuccess(RestEventType eventType, retrofit2.Response<?> response)
    {
        if (!response.isSuccessful()) {
            Log.d("PageOne","ERROR OnFailure - " + eventType + " - Retrofit");
            EventBus.getDefault().post(new P1RestEvent(eventType, null, response.raw().code(), response.raw().message()));
            Log.d("PageOne",response.raw().request().toString());
        } else {
            Log.d("PageOne","OnResponde success Retrofit " + eventType);
            Log.d("PageOne","EventBus ProccessSucceful success -- " + EventBus.getDefault().hashCode());
            EventBus.getDefault().post(new P1RestEvent(eventType, response.body(), response.raw().code(), response.raw().message()));
        }
    }

    /**
     * Same split as processSuccess, but on success the payload is the autoboxed lm_ack_id instead
     * of the response body, so subscribers receive the id passed in and the body is not forwarded;
     * a failure still posts a null payload.
     */
    public void processSuccessAck(RestEventType eventType, retrofit2.Response<?> response,long lm_ack_id)
    {
        if (!response.isSuccessful()) {
            Log.d("PageOne","ERROR OnFailure - " + eventType + " - Retrofit");
            EventBus.getDefault().post(new P1RestEvent(eventType, null, response.raw().code(), response.raw().message()));
            Log.d("PageOne","EventBus ProccessSucceful wrong access-- " + EventBus.getDefault().hashCode());
        } else {
            Log.d("PageOne","OnResponde success Retrofit " + eventType);
            Log.d("PageOne","EventBus ProccessSucceful success -- " + EventBus.getDefault().hashCode());
            EventBus.getDefault().post(new P1RestEvent(eventType, lm_ack_id, response.raw().code(), response.raw().message()));
        }
    }
}
