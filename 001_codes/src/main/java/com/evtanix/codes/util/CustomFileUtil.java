/*
 * Filesystem helpers. One lists, recursively, the regular files whose path ends with any of the
 * given suffixes. The other returns the last name element of an existing path.
 */
package com.evtanix.codes.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 自定义文件工具类
 */
public class CustomFileUtil {

    private CustomFileUtil() {

    }

    /**
     * 获取指定文件夹下指定后缀的文件路径集合
     *
     * @param projectPath 项目路径
     * @param suffixes 文件后缀集合
     * @return 符合条件的文件路径集合
     * @throws IOException IOException
     */
    public static List<String> getAllFilePathBySuffixes(String projectPath, String... suffixes) throws IOException {
        Path path = Paths.get(projectPath);
        List<String> javaFilePathList;
        // Files.walk descends into every subdirectory and holds open directory handles until the
        // stream is closed, hence try-with-resources.
        try (Stream<Path> walk = Files.walk(path)) {
            javaFilePathList = walk.filter(Files::isRegularFile)
                    .map(Path::toString)
                    .filter(filePath -> {
                        for (String suffix : suffixes) {
                            // The suffix is matched against the whole path string, so ".java"
                            // matches "src/A.java". With no suffixes given, the result is empty.
                            if (filePath.endsWith(suffix)) {
                                return true;
                            }
                        }
                        return false;
                    })
                    .collect(Collectors.toList());
        }
        return javaFilePathList;
    }

    /**
     * 根据路径获取项目名
     *
     * @param projectPath 项目路径
     * @return 项目名
     */
    public static String getProjectName(String projectPath) {
        File folder = new File(projectPath);
        // For "/work/demo" this returns "demo". A path that does not exist yields "".
        if (folder.exists()) {
            return folder.getName();
        }
        return "";
    }

}
