/*
 * Builds a unit's set list from JSON with Gson, runs it through MissionUtils.getMissionMapData,
 * and checks each map item's status, star, id, order and background against the set's position. An
 * empty set list must give the text [].
 */
package com.zaltator.pupil.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltator.pupil.request.resource.SetListRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MissionUtils.getMissionMapData: a unit's set list becomes the map data of subject-map.html. */
@RunWith(RobolectricTestRunner.class)
public class MissionMapDataTest {

    @Test
    public void statusesStarsAndBackgroundFollowTheSetList() {
        SetListRes sets = new Gson().fromJson("{\"set\":["
                + set("1", 0, 1, 100, 85, 1) // passed: finished, 4 stars
                + "," + set("2", 0, 1, 50, 40, 0) // the first one not passed: open
                + "," + set("3", 0, 1, 100, 95, 1) // done, but after one not passed: finished
                + "," + set("4", 0, 1, 0, 0, 0) // after one not passed: waits
                + "," + set("5", 1, 1, 0, 0, 0) // members only: locked
                + "," + set("6", 0, 0, 0, 0, 0) // no questions
                + "]}", SetListRes.class);
        JsonArray map = JsonParser.parseString(MissionUtils.getInstance().getMissionMapData(4, sets.getSet())).getAsJsonArray();

        // Expected statuses: 2 for sets 1 and 3, as finished, even though set 3 comes after a set
        // not passed. Set 2, the first not passed, gets 4. Set 4, waiting behind it, and set 6,
        // with no questions, get 1. Set 5, with lock 1, gets 3. Stars: 4 and 5 come from avg_point
        // 85 and 95 on a star total of 5, and every other set gets 0.
        int[] status = {2, 4, 2, 1, 3, 1};
        int[] stars = {4, 0, 5, 0, 0, 0};
        for (int i = 0; i < status.length; i++) {
            JsonObject item = map.get(i).getAsJsonObject();
            assertEquals("status of set " + (i + 1), status[i], item.get("status").getAsInt());
            assertEquals("stars of set " + (i + 1), stars[i], item.get("star").getAsInt());
            assertEquals(i + 1, item.get("id").getAsInt());
            assertEquals(i + 1, item.get("order").getAsInt());
            assertEquals(2, item.get("background").getAsInt());
        }
        assertEquals("[]", MissionUtils.getInstance().getMissionMapData(0, new SetListRes().getSet()));
    }

    /**
     * Every set built here has star_total_count 5 and use_time 0, and its name is S followed by
     * the id. Only lock, publish and the three score fields vary.
     */
    private static String set(String id, int lock, int publish, int completeRate, int avgPoint, int pass) {
        return "{\"id\":\"" + id + "\",\"name\":\"S" + id + "\",\"lock\":" + lock + ",\"publish\":" + publish
                + ",\"star_total_count\":5,\"score\":{\"complete_rate\":" + completeRate + ",\"avg_point\":" + avgPoint
                + ",\"pass\":" + pass + ",\"use_time\":0}}";
    }
}
