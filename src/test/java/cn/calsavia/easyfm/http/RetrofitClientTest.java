package cn.calsavia.easyfm.http;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.entity.DefaultResponse;
import retrofit2.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {
    private static StubServer stub;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = StubServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        stub.stop();
        System.clearProperty(HostInterceptor.SERVER_PROPERTY);
    }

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
