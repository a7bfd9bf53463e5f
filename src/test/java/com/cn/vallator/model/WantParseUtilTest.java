/*
 * One test feeds WantParseUtil's four parsers both good and bad JSON and pins down how differently
 * each reacts. The release and tag parsers give null for a whole list once one element fails. The
 * discover parser returns a shorter list. The remind parser throws.
 */
package com.cn.vallator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.alibaba.fastjson.JSONArray;
import com.cn.vallator.WantTestCase;
import com.cn.vallator.entity.WantDiscover;

import org.junit.Test;

import java.util.List;

/** How the parsers treat a reply with one bad element, as the feed, detail, discover and reminder screens rely on. */
public class WantParseUtilTest extends WantTestCase {

    private static final String RELEASE = "{\"releseId\":\"r1\",\"lat\":39.9,\"lng\":116.4,\"praiseCount\":1,"
            + "\"commentCount\":0,\"isMyPraise\":0,\"createTime\":1500000000000,\"bitmapWidth\":720,\"bitmapHeight\":720}";

    @Test
    public void badElementDropsReleasesAndTagsKeepsDiscoversAndThrowsForReminds() {
        assertEquals("r1", WantParseUtil.getListEntityFromString("[" + RELEASE + "]").get(0).getReleseId());
        assertNull(WantParseUtil.getListEntityFromString("[" + RELEASE + ",{\"releseId\":\"r2\"}]"));
        // An empty array gives an empty list, not null.
        assertEquals(0, WantParseUtil.getListEntityFromString("[]").size());

        assertEquals("拉面", WantParseUtil.getListTagsFromString("[{\"content\":\"拉面\",\"pointX\":0.5}]").get(0).getContent());
        // pointX "左边" is not a number, so the whole tag list becomes null.
        assertNull(WantParseUtil.getListTagsFromString("[{\"content\":\"拉面\"},{\"pointX\":\"左边\"}]"));

        List<WantDiscover> discovers = WantParseUtil.getListDiscoversFromString(
                "[{\"discoverId\":\"d1\",\"discoverImgUrl\":\"p1.jpg\"},7,{\"discoverId\":\"d3\"}]");
        // Of three elements, the bare number 7 and the d3 object without a picture URL are not in
        // the result.
        assertEquals(1, discovers.size());
        assertEquals("p1.jpg", discovers.get(0).getDiscoverImgUrl());

        // A null array throws NullPointerException, and an array holding a non-object throws a
        // RuntimeException.
        assertThrows(NullPointerException.class, () -> WantParseUtil.parseWantRemind(null));
        assertThrows(RuntimeException.class, () -> WantParseUtil.parseWantRemind(JSONArray.parseArray("[7]")));
    }
}
