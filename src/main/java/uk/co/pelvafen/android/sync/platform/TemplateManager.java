/*
 * Fetches message templates for a user through the REST client and rewrites the local template
 * store with them. syncTemplates returns whether the fetch gave a result. Each returned Template
 * becomes a TemplateDB row, stamped with uname and the current time, and is saved one at a time
 * through DbProviderClientSyn. The class keeps the same static two-minute throttle as
 * SmartDeviceManager, with its own timestamp.
 */
package uk.co.pelvafen.android.sync.platform;

import android.content.Context;
import android.util.Log;

import uk.co.pelvafen.android.rest.RestRequestFactory;
import uk.co.pelvafen.app.P1BaseApplication;
import uk.co.pelvafen.entity.Template;
import uk.co.pelvafen.entity.account.GetDataRequest;
import uk.co.pelvafen.gson.Templates;
import uk.co.pelvafen.p1db2.dao.TemplateDB;
import uk.co.pelvafen.p1db2.service.DbProviderClientSyn;
import uk.co.pelvafen.rest.service.RestSynProviderClient;

public class TemplateManager {
    private static final String TAG = "PageOne";
    public static final String CUSTOM_IM_PROTOCOL = "P1TemplateSyncAdapter";

    /**
     * Shared by all TemplateManager instances and separate from the timestamp in
     * SmartDeviceManager; -1 until canRun first runs.
     */
    private static long lastRunTime = -1;

    public TemplateManager() {
    }

    /**
     * Returns true on the first call, and afterwards only once 120000 ms have passed since the
     * last call that returned true.
     */
    private boolean canRun() {
        if (lastRunTime == -1) {
            lastRunTime = System.currentTimeMillis();
            return true;
        }
        if (System.currentTimeMillis() - lastRunTime < 120000) {
            return false;
        }
        lastRunTime = System.currentTimeMillis();

        return true;
    }

    /**
     * Returns true for any non-null fetch result, even one with no templates. Returns false for a
     * null result or any exception.
     */
    public synchronized boolean syncTemplates(String uname) {
        try {


            Context context = P1BaseApplication.getInstance().getApplicationContext();

            RestRequestFactory rs = RestRequestFactory.getInstance();
            GetDataRequest dataRequest = rs.createGetDataRequest(context, uname, -1, 0, 1000);
            RestSynProviderClient client = RestSynProviderClient.getInstance();
            Templates templates = client.getSynTemplate(dataRequest);
            // Old templates are cleared only after the fetch returns. A failed request gives null
            // and leaves them in place.
            if (templates!= null) {
                DbProviderClientSyn.getInstance().deleteTemplates();
                if (templates.getTemplate().size() > 0) {
                    for (Template template : templates.getTemplate()) {

                        TemplateDB templateDB = new TemplateDB();
                        // Long.valueOf throws on a non-numeric id. By then deleteTemplates has
                        // run, so rows saved for earlier entries stay, later entries are lost, and
                        // the method returns false.
                        templateDB.setId(Long.valueOf(template.getId()));
                        templateDB.setMessage(template.getText());
                        templateDB.setDescription(template.getDescription());
                        templateDB.setUname(uname);
                        // The stamp is the local save time, not a server value, so all rows from
                        // one sync carry nearly the same time.
                        templateDB.setDate_time_milli(System.currentTimeMillis());
                        DbProviderClientSyn.getInstance().saveTemplate(templateDB);

                    }
                }
            }
            return templates != null;

        }catch(Exception e){
            // The sync adapter learns of the failure from the result.
            Log.e("PageOne Provider", "SHIT EXCEPTION", e);
            return false;
        }

    }
}
