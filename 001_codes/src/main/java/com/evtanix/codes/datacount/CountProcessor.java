/*
 * Counts how many completion samples fall into character-length buckets and, within each bucket,
 * whether a remote tokenizer service reports fewer than 3900 tokens. main walks the data root two
 * directory levels down, gathers .json files and submits one CountProcessor per file to a
 * ten-thread pool, then waits for the pool to finish. Each run parses its file as a JSON array,
 * builds a prompt from relevantFile plus prefix, bumps a length counter, asks callRemoteApi for a
 * token count and bumps a token counter. Every worker shares the nine AtomicInteger instances
 * created in main, and each writes their current values to a JSON file that mirrors its input path
 * under doc/new3900count.
 */
package com.evtanix.codes.datacount;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evtanix.codes.util.CustomFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CountProcessor implements Runnable {
    private final String srcPath;
    /**
     * Prompt-length buckets in characters: under 9000, 9000 to 9999, and 10000 to 10999.
     */
    private final AtomicInteger charLess9000;
    private final AtomicInteger char9000To10000;
    private final AtomicInteger char10000To11000;

    /**
     * Token sub-buckets are named by the upper bound of their length bucket, so char10000_ covers
     * prompts of 9000 to 9999 characters; Less3900 counts 0 to 3899 tokens and More3900 counts
     * 3900 and above.
     */
    private final AtomicInteger char9000_TokenLess3900;
    private final AtomicInteger char9000_TokenMore3900;
    private final AtomicInteger char10000_TokenLess3900;
    private final AtomicInteger char10000_TokenMore3900;
    private final AtomicInteger char11000_TokenLess3900;
    private final AtomicInteger char11000_TokenMore3900;

    /**
     * Stores references only, so every worker built by main increments the same counters; nothing
     * here resets them.
     */
    public CountProcessor(String srcPath,
                          AtomicInteger charLess9000,
                          AtomicInteger char9000To10000,
                          AtomicInteger char10000To11000,
                          AtomicInteger char9000_TokenLess3900,
                          AtomicInteger char9000_TokenMore3900,
                          AtomicInteger char10000_TokenLess3900,
                          AtomicInteger char10000_TokenMore3900,
                          AtomicInteger char11000_TokenLess3900,
                          AtomicInteger char11000_TokenMore3900) {
        this.srcPath = srcPath;
        this.charLess9000 = charLess9000;
        this.char9000To10000 = char9000To10000;
        this.char10000To11000 = char10000To11000;
        this.char9000_TokenLess3900 = char9000_TokenLess3900;
        this.char9000_TokenMore3900 = char9000_TokenMore3900;
        this.char10000_TokenLess3900 = char10000_TokenLess3900;
        this.char10000_TokenMore3900 = char10000_TokenMore3900;
        this.char11000_TokenLess3900 = char11000_TokenLess3900;
        this.char11000_TokenMore3900 = char11000_TokenMore3900;
    }

    @Override
    public void run() {
        String projectsPath = "E:/data/completion_data/multi_line";
        // Output goes under doc/new3900count in the working directory; projectsPath is only used
        // to cut the data root off srcPath when naming the output file.
        String baseDir = System.getProperty("user.dir");
        String countPath = baseDir + "/doc/new3900count/";

        JSONObject result = new JSONObject();

        // Reads the whole file into memory; each element must be a JSON object, since the cast
        // below throws ClassCastException otherwise.
        JSONArray jsonArray = JSONUtil.parseArray(FileUtil.readUtf8String(srcPath));
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject fileObject = (JSONObject) jsonArray.get(i);
            String relevantFile = fileObject.getStr("relevantFile");
            String prefix = fileObject.getStr("prefix");
            // Length is counted in UTF-16 chars of the concatenation, e.g. a 7000-char
            // relevantFile and a 2500-char prefix give 9500, which lands in the 9000 to 9999
            // bucket.
            String prompt = relevantFile + prefix;
            // Branches are tested in ascending order, so each prompt lands in at most one bucket;
            // prompts of 11000 chars or more match none and are neither counted nor sent to the
            // API.
            if (prompt.length() < 9000) {
                charLess9000.incrementAndGet();
                int countToken = callRemoteApi(prompt);
                System.out.println("countToken: " + countToken);
                // A failed API call returns -1 and is counted in neither token bucket.
                if (countToken >= 0 && countToken < 3900) {
                    char9000_TokenLess3900.incrementAndGet();
                } else if (countToken >= 3900) {
                    char9000_TokenMore3900.incrementAndGet();
                }
            } else if (prompt.length() < 10000) {
                char9000To10000.incrementAndGet();
                int countToken = callRemoteApi(prompt);
                System.out.println("countToken: " + countToken);
                if (countToken >= 0 && countToken < 3900) {
                    char10000_TokenLess3900.incrementAndGet();
                } else if (countToken >= 3900) {
                    char10000_TokenMore3900.incrementAndGet();
                }
            } else if (prompt.length() < 11000) {
                char10000To11000.incrementAndGet();
                int countToken = callRemoteApi(prompt);
                System.out.println("countToken: " + countToken);
                if (countToken >= 0 && countToken < 3900) {
                    char11000_TokenLess3900.incrementAndGet();
                } else if (countToken >= 3900) {
                    char11000_TokenMore3900.incrementAndGet();
                }
            }
        }
        System.out.println(FileUtil.getName(srcPath));
        // These are the shared counters, so the written values include increments from every
        // worker so far, not only from this file.
        result.set("charLess9000", charLess9000);
        result.set("chat9000To10000", char9000To10000);
        result.set("char10000To11000", char10000To11000);

        result.set("char9000_TokenLess3900", char9000_TokenLess3900);
        result.set("char9000_TokenMore3900", char9000_TokenMore3900);
        result.set("char10000_TokenLess3900", char10000_TokenLess3900);
        result.set("char10000_TokenMore3900", char10000_TokenMore3900);
        result.set("char11000_TokenLess3900", char11000_TokenLess3900);
        result.set("char11000_TokenMore3900", char11000_TokenMore3900);


        // Each worker writes to the file's own path below the data root, under the count directory.
        projectsPath = StrUtil.subAfter(srcPath.replace('\\', '/'), projectsPath + "/", false);
        // Backslashes from Windows absolute paths are turned into slashes first so the data root
        // prefix matches; e.g. <root>\projA\v1\a.json yields projA/v1/a.json.
        FileUtil.writeUtf8String(result.toString(), countPath + projectsPath);
    }
    /**
     * Walks the data root: each child is treated as a project, each of its children is passed to
     * CustomFileUtil with the .json suffix, and every returned path becomes one task.
     */
    public static void main(String[] args) throws IOException {
        String projectsPath = "E:/data/completion_data/multi_line";
        File[] projectPaths = new File(projectsPath).listFiles();

        AtomicInteger charLess9000 = new AtomicInteger(0);
        AtomicInteger char9000To10000 = new AtomicInteger(0);
        AtomicInteger char10000To11000 = new AtomicInteger(0);

        AtomicInteger char9000_TokenLess3900 = new AtomicInteger(0);
        AtomicInteger char9000_TokenMore3900 = new AtomicInteger(0);
        AtomicInteger char10000_TokenLess3900 = new AtomicInteger(0);
        AtomicInteger char10000_TokenMore3900 = new AtomicInteger(0);
        AtomicInteger char11000_TokenLess3900 = new AtomicInteger(0);
        AtomicInteger char11000_TokenMore3900 = new AtomicInteger(0);

        // 创建固定大小的线程池
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        for (File projectFile : projectPaths) {
            File[] sameProjectPaths = projectFile.listFiles();
            // A plain file directly in the data root holds no variants.
            if (sameProjectPaths == null) {
                continue;
            }
            for (File sameProjectFile : sameProjectPaths) {
                // 获取指定后缀的文件路径
                List<String> javaFilePathList = CustomFileUtil.getAllFilePathBySuffixes(sameProjectFile.getAbsolutePath(), ".json");
                for (String srcPath : javaFilePathList) {
                    // 创建工作任务并将其提交给线程池执行
                    Runnable worker = new CountProcessor(srcPath,
                            charLess9000, char9000To10000, char10000To11000,
                            char9000_TokenLess3900, char9000_TokenMore3900,
                            char10000_TokenLess3900, char10000_TokenMore3900,
                            char11000_TokenLess3900, char11000_TokenMore3900);
                    // execute only queues the task; with ten threads, at most ten files, and so
                    // ten API calls, are in flight at once.
                    executorService.execute(worker);
                }
            }
        }

        // shutdown rejects new tasks but lets queued ones finish; awaitTermination then blocks
        // until they do, with Long.MAX_VALUE nanoseconds (about 292 years) acting as no timeout.
        executorService.shutdown();

        try {
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        System.out.println("All tasks completed.");

    }
    /**
     * Posts the prompt as JSON and returns the "token_num" field; any non-200 status, IO failure
     * or missing field yields -1.
     */
    private int callRemoteApi(String input) {
        // Stays -1 unless a 200 response carries token_num, which lets run skip both token
        // buckets.
        int tokenNum = -1;
        try {
            // The setting codes.tokenApi points the call at another address, such as this machine.
            URL url = new URL(System.getProperty("codes.tokenApi", "http://203.0.113.10:4003/code_token"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Set the request method to POST
            connection.setRequestMethod("POST");

            // Set request headers
            connection.setRequestProperty("Content-Type", "application/json");

            // Create a JSON object and add the "prompt" key
            JSONObject jsonObject = new JSONObject();
            jsonObject.set("prompt", input);

            // Set the request body
            connection.setDoOutput(true);
            // setDoOutput must be set before getOutputStream, which opens the connection for
            // writing the body.
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            outputStream.close();

            // Get the response code
            int responseCode = connection.getResponseCode();

            // Read the response data
            BufferedReader reader;
            // Only status 200 counts; any other code, including other 2xx codes, goes to the error
            // branch and keeps -1.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line breaks, which JSON does not need between its tokens.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                // Parse the response JSON
                JsonObject jsonResponse = new Gson().fromJson(response.toString(), JsonObject.class);

                // Extract the "token_num" value from response
                if (jsonResponse.has("token_num")) {
                    // Example: a body {"token_num": 4120} returns 4120, which run files under a
                    // More3900 counter.
                    tokenNum = jsonResponse.get("token_num").getAsInt();
                }
            } else {
                // Only the first line of the error body is logged; a status without a body has no
                // error stream.
                InputStream errorStream = connection.getErrorStream();
                reader = new BufferedReader(new InputStreamReader(errorStream == null ? InputStream.nullInputStream() : errorStream, StandardCharsets.UTF_8));
                String errorResponse = reader.readLine();
                System.out.println("Error Response: " + errorResponse);
            }
            reader.close();
        } catch (IOException e) {
            // Connection failures and stream errors land here; the trace is printed and -1 is
            // returned.
            e.printStackTrace();
        }

        return tokenNum;
    }

}
