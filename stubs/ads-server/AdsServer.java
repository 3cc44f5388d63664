// Stand-in for the maker's cross-promotion server: answers any request on localhost port 8089
// (the one R.string.ads_json names) with ads.json from this folder.
// Run from the project's root: java stubs/ads-server/AdsServer.java
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdsServer
{
    public static void main(String[] args) throws Exception
    {
        Path json = Path.of("stubs", "ads-server", "ads.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = Files.readAllBytes(json);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Ads server on http://localhost:8089/");
    }
}
