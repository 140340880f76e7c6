package com.pelbelia.main.live;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.pelbelia.AppTest;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.bean.HomeLiveBean;
import com.pelbelia.main.http.MainHttpUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which rooms liveRoom answers: a category (0 = all), a keyword that is the room id or part of
 * the title, pages of ten.
 */
public class LiveRoomRulesTest extends AppTest {

    private List<String> rooms(int p, int category, String keyword) {
        List<String> ids = new ArrayList<>();
        boolean[] done = new boolean[1];
        MainHttpUtil.liveRoom(p, category, keyword, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                for (HomeLiveBean bean : JSON.parseArray(Arrays.toString(info), HomeLiveBean.class)) {
                    ids.add(bean.room_id);
                }
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return ids;
    }

    @Test
    public void categoryAndKeyword() {
        assertEquals(Arrays.asList("2001", "2002", "2003", "2004"), rooms(1, 0, null));
        assertEquals(Arrays.asList("2003", "2004"), rooms(1, 2, ""));
        // the keyword narrows within the category: "直播" is in 2001 and 2004's titles
        assertEquals(Arrays.asList("2001", "2004"), rooms(1, 0, "直播"));
        assertEquals(Arrays.asList("2001"), rooms(1, 1, "直播"));
        // an id matches whole, not in part
        assertEquals(Arrays.asList("2003"), rooms(1, 0, "2003"));
        assertEquals(new ArrayList<String>(), rooms(1, 0, "200"));
        assertEquals(new ArrayList<String>(), rooms(2, 0, ""));
    }
}
