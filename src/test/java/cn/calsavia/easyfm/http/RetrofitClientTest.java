/*
 * Calls the category list endpoint through RetrofitClient's Gson API against the stub server and
 * checks the decoded response: status 200 and three categories, the first titled Radio and the
 * second with id 2. execute runs the call synchronously on the test thread, so no waiting is
 * needed.
 */
package cn.calsavia.easyfm.http;

import static org.junit.Assert.assertEquals;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.entity.DefaultResponse;
import retrofit2.Response;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void gsonApiReachesTheServerThroughTheHostSetting() throws Exception {
        Response<DefaultResponse<List<CategoryEntity>>> response =
                RetrofitClient.getInstance().newGsonApi().getClassificationList("").execute();

        assertEquals(200, response.code());
        List<CategoryEntity> categories = response.body().getData();
        assertEquals(3, categories.size());
        assertEquals("Radio", categories.get(0).getTitle());
        assertEquals(2, categories.get(1).getId());
    }
}
