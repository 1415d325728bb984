package app.core;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * 资源对象的拦截器
 */
public interface Interceptor {
    /**
     * 对资源进行处理
     *
     * @param resource 待处理的资源
     * @param options 加载操作的参数
     * @return 处理后的资源
     */
    Resource transform(Resource resource, Options options);
}
