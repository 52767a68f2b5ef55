/*
 * Runs once at startup, after Spring has injected its fields, and calls bean methods listed in an
 * XML file on the classpath at globalNames.SCLoaderCfg. Each entry under elements names a bean
 * class, a public no-argument method and a type. An empty or "attribute" type stores the method's
 * return value as a ServletContext attribute under the entry's name, "void" just calls the method,
 * and any other type stops loading. Entries run in file order, and checked failures are wrapped in
 * FrameException, which autoLoad logs before ending the JVM. Entries that ran before a failure
 * keep their effects.
 */
package com.ralvazo.frame.common.util;

import com.ralvazo.frame.common.exception.FrameException;
import com.ralvazo.frame.common.spring.ApplicationContextGetter;
import com.ralvazo.frame.refer.global.FrameGlobalNames;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

/**
 * 加载ServletContext组件
 */
@Component
@Scope("singleton")
public class ServletContextLoader
{
    @Autowired
    ApplicationContextGetter applicationContextGetter;
    @Autowired
    private ServletContext context;
    @Autowired
    private FrameGlobalNames globalNames;
    // 日志处理类
    private Log logger = LogFactory.getLog(ServletContextLoader.class);

    /**
     * Runs after dependency injection. Only FrameException is caught, so runtime exceptions such
     * as a NullPointerException from an entry without a bean or method child leave this method.
     */
    @PostConstruct
    public void autoLoad()
    {
        try
        {
            scLoad();
        }
        catch (FrameException e)
        {
            logger.error("系统启动时自动加载出错，系统将立即关闭。", e);
            // Stops the whole JVM with status 0 once the error is logged.
            System.exit(0);
        }
    }

    /**
     * 加载ServletContext上下文 从配置文件中读取相关配置，进行相应的操作
     */
    private void scLoad() throws FrameException
    {
        SAXReader reader = new SAXReader();
        try
        {
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // All three features are set before read() so that they apply to this parse; a DOCTYPE
            // that names an external DTD is not fetched.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            ApplicationContext applicationContext = applicationContextGetter
                    .getApplicationContext();
            // The config path is resolved as a classpath resource through the thread context class
            // loader.
            ClassLoader classLoader = Thread.currentThread()
                    .getContextClassLoader();
            Document document;
            // try-with-resources closes the stream right after parsing, and an error on close
            // arrives as the IOException caught below.
            try (InputStream inputStream = classLoader
                    .getResourceAsStream(globalNames.SCLoaderCfg))
            {
                document = reader.read(inputStream);
            }
            // 获取配置文件中所有的节点信息
            List<Element> elementList = document.getRootElement()
                    .element("elements").elements();
            for (Element element : elementList)
            {
                String type = element.attributeValue("type");
                // The bean child must name a loadable class, and getBean by type then needs
                // exactly one matching Spring bean; otherwise Spring's unchecked exception passes
                // through unwrapped.
                Class<?> beanClass = Class.forName(element.element("bean")
                        .getTextTrim());
                String methodName = element.element("method").getTextTrim();
                Object bean = applicationContext.getBean(beanClass);
                // getMethod finds only public methods with no parameters, inherited ones included,
                // on the bean's runtime class.
                Method method = bean.getClass().getMethod(methodName);
                if (type == null || "".equals(type) || "attribute".equals(type))
                {
                    // Attribute entries need a name child, and the return value is stored under
                    // its trimmed text; under the servlet API, a null value removes any attribute
                    // with that name.
                    Element nameElement = element.element("name");
                    context.setAttribute(nameElement.getTextTrim(),
                            method.invoke(bean));
                }
                else if ("void".equals(type))
                {
                    method.invoke(bean);
                }
                else
                {
                    // An unknown type stops loading, but the entries before it have already run.
                    throw new FrameException(new StringBuilder("不支持的元素类型[")
                            .append(type).append("]！").toString());
                }
            }
        }
        catch (SAXException e)
        {// 解析器特性设置失败
            throw new FrameException(e);
        }
        catch (SecurityException e)
        {// 抛出方法的权限不够
            throw new FrameException(e);
        }
        catch (NoSuchMethodException e)
        {// 不存在方法
            throw new FrameException(e);
        }
        catch (IllegalArgumentException e)
        {// 方法调用时的参数不对
            throw new FrameException(e);
        }
        catch (IllegalAccessException e)
        {// 无访问权限
            throw new FrameException(e);
        }
        catch (InvocationTargetException e)
        {// 方法内部抛出异常
            throw new FrameException(e);
        }
        catch (ClassNotFoundException e)
        {// 类没有找到
            throw new FrameException(e);
        }
        catch (DocumentException e)
        {// 文档解析异常
            throw new FrameException(e);
        }
        catch (IOException e)
        {// 配置文件关闭出错
            throw new FrameException(e);
        }
    }
}
