/*
 * Copies a native library from the classpath into a temporary .so file, so it can be loaded from a
 * real file path, and returns that path, or null when an I/O step fails.
 */
package com.evtanix.codes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibLoader {

    private static final Logger log = LoggerFactory.getLogger(LibLoader.class);

    /**
     * 加载so文件
     * @param libPath 在resources中的地址
     * @return 临时地址
     */
    public String loadLib(String libPath) {
        try {
            File file = File.createTempFile("lib-tree-sitter", ".so");
            if (!file.exists()) {
                return null;
            }
            log.info("Temporary file: " + file.getAbsoluteFile().toPath());
            try (InputStream libStream = getClass().getResourceAsStream(libPath)) {
                // REPLACE_EXISTING is needed because createTempFile already made the empty file;
                // without it the copy would fail with FileAlreadyExistsException.
                Files.copy(libStream, file.getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file.getAbsoluteFile().toPath().toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
