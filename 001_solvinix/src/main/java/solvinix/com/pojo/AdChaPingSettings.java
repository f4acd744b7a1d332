/*
 * Adds nothing to AdBaseSettings; its JSON constructor defers wholly to the base parser.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class AdChaPingSettings extends AdBaseSettings {

    public AdChaPingSettings(){}

    public AdChaPingSettings(JSONObject o){
       super(o);
    }

}
