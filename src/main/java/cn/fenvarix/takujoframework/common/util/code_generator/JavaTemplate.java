/*
 * Renders a Thymeleaf text-mode template into a Java source file. The static block sets up one
 * shared engine that loads templates from the classpath under templates/java/ with a .java suffix
 * in UTF-8, so bean/Bean resolves to templates/java/bean/Bean.java. process writes the result to
 * src/main/resources/code/java/ plus outPath plus .java, relative to the working directory,
 * creating parent directories first and overwriting any existing file.
 */
package cn.fenvarix.takujoframework.common.util.code_generator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;

public class JavaTemplate {

    private static TemplateEngine engine;

    static {
        ClassLoaderTemplateResolver resolver = new ClassLoaderTemplateResolver();
        resolver.setPrefix("templates/java/");
        resolver.setSuffix(".java");
        resolver.setCharacterEncoding("UTF-8");
        resolver.setTemplateMode("TEXT");

        engine = new TemplateEngine();
        engine.setTemplateResolver(resolver);
    }

    public static void process(Map<String, Object> variables, String javaTemplate, String outPath) throws IOException {
        Context context = new Context();
        if (variables != null) {
            context.setVariables(variables);
        }
        // If either name is null, nothing is rendered or written.
        if(javaTemplate == null ||outPath == null){
            return;
        }
        String base = "src/main/resources/code/java";
        String filePath = base + "/" + outPath + ".java";

        File file = new File(filePath);
        // 如果父目录不存在，创建父目录
        File parentFile = file.getParentFile();
        if (!parentFile.exists()){
            parentFile.mkdirs();
        }

        try (FileWriter write = new FileWriter(filePath)) {
            engine.process(javaTemplate, context, write);
        }
    }


}
