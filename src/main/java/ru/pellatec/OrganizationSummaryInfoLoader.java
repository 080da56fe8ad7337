/*
 * Downloads a JSON array of organization info items from a REST URL and turns each object into an
 * OrganizationInfoElement. Each element also gets a local drawable chosen from its "id".
 */
package ru.pellatec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pellatec.impl.OrganizationInfoElement;
import ru.pellatec.impl.OrganizationInfoElementBuilder;
import ru.pellatec.system.IO;

public class OrganizationSummaryInfoLoader {

    private static final int TIMEOUT = 10000;

    /**
     * Keys are matched as plain substrings, not as regular expressions. Several keys share the
     * same drawable.
     */
    private static final Map<String, Integer> regexToImageResourceMap = new HashMap<>();

    static {
        regexToImageResourceMap.put("item_page_comments", R.drawable.comment);
        regexToImageResourceMap.put("item_page_no_comments", R.drawable.comment);
        regexToImageResourceMap.put("item_page_news", R.drawable.newspaper);
        regexToImageResourceMap.put("item_page_about", R.drawable.info);
        regexToImageResourceMap.put("custom_item", R.drawable.newspaper);
    }


    /**
     * The whole body is buffered in memory and decoded with the platform default charset. Each
     * array element must carry "id", "img", "title", "href" and "comment", or a JSONException
     * aborts the entire load.
     */
    public List<OrganizationInfoElement> loadInfo(String restUrlRoot) throws IOException, JSONException {
        URL url = new URL(restUrlRoot);
        URLConnection connection = url.openConnection();
        // The same 10-second limit applies to connecting and to each read.
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        IO.copy(connection.getInputStream(), outputStream);
        JSONArray jsonArray = new JSONArray(outputStream.toString());

        List<OrganizationInfoElement> infos = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            infos.add(createOrganizationInfoElement(jsonArray.getJSONObject(i)));
        }

        return infos;
    }

    private OrganizationInfoElement createOrganizationInfoElement(JSONObject jsonObject) throws JSONException {
        int defaultDrawable = R.drawable.newspaper;

        // Picks the first key, in HashMap iteration order, that contains the id as a substring.
        // Example: id "item_page_news" gives the newspaper icon, and "item_page_about" gives info.
        // An id found in no key keeps the newspaper default. An id contained in several keys gets
        // whichever key the map yields first.
        for (String regex : regexToImageResourceMap.keySet()) {
            int imageResource = regexToImageResourceMap.get(regex);
            if (regex.indexOf(jsonObject.getString("id")) != -1) {
                defaultDrawable = imageResource;
                break;
            }
        }

        return new OrganizationInfoElementBuilder()
                .id(jsonObject.getString("id"))
                .img(jsonObject.getString("img"))
                .title(jsonObject.getString("title"))
                .href(jsonObject.getString("href"))
                .comment(jsonObject.getString("comment"))
                .imgResource(defaultDrawable).build();
    }
}
