/*
 * Stand-in for the sign-in screen, which is not in this repository. It stores what a sign-in
 * leaves for MainActivity, from stubs/backend-data.json: the appToken through SPUtil, the phone
 * number, the system initial cache whose MQTT hosts point at the local broker, the training points,
 * and the first point as the current one.
 */

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import tech.talbenor.icoachmon.farmework.utils.SPUtil;
import tech.talbenor.icoachmon.farmework.utils.SysCache;
import tech.talbenor.icoachmon.modules.pages.pojo.IrcAuthSchoolinfoSchema;

public class SignInStub {
    public static void signIn(Context context) {
        JSONObject data = BackendStub.data();
        SPUtil.putString(context, "appToken", data.getString("appToken"));
        SysCache.setSjh(data.getString("sjh"));
        JSONObject cache = new JSONObject();
        cache.put("hzsjHost", BackendStub.BROKER);
        cache.put("dwsjHost", BackendStub.BROKER);
        SysCache.setSystemInitialCache(cache);
        List<IrcAuthSchoolinfoSchema> points = data.getJSONArray("points").toJavaList(IrcAuthSchoolinfoSchema.class);
        SysCache.setXlcSchemas(points);
        SysCache.setCurrentXlcdddh(points.get(0).getXlcdddh());
        SysCache.setSelectedSchema(null);
    }
}
