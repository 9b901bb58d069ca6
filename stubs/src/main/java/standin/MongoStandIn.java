/*
 * Stand-in for a MongoDB server: mongo-java-server's in-memory backend, which has no login, with
 * the SCRAM-SHA-1 exchange (saslStart, saslContinue) answered here for one user and password.
 * Usage: java -cp <stubs server jar> standin.MongoStandIn PORT USER PASSWORD
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

public class MongoStandIn extends MemoryBackend {

    private static final int ITERATIONS = 4096;

    private final String user;
    private final String password;
    /**
     * Drawn anew at each start and shared by the one user, where a real MongoDB server keeps a
     * fixed salt stored with each user's credentials.
     */
    private final byte[] salt = new byte[16];
    private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();

    public MongoStandIn(String user, String password) {
        this.user = user;
        this.password = password;
        new SecureRandom().nextBytes(salt);
    }

    public static MongoServer start(String host, int port, String user, String password) {
        MongoServer server = new MongoServer(new MongoStandIn(user, password));
        server.bind(host, port);
        return server;
    }

    public static void main(String[] args) {
        start("127.0.0.1", Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + args[0] + " for user " + args[1]);
    }

    /**
     * One command at a time, so a read never sees a document halfway through an update, as on a
     * real MongoDB server.
     */
    @Override
    public synchronized Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        try {
            if (command.equalsIgnoreCase("saslStart")) return saslStart(channel, payload(query));
            if (command.equalsIgnoreCase("saslContinue")) return saslContinue(channel, payload(query));
        } catch (Exception e) {
            return failure(e.getMessage());
        }
        return super.handleCommand(channel, databaseName, command, query);
    }

    private static String payload(Document query) {
        Object payload = query.get("payload");
        byte[] bytes = payload instanceof BinData ? ((BinData) payload).getData() : (byte[]) payload;
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> attributes(String message) {
        Map<String, String> attributes = new HashMap<>();
        for (String part : message.split(",")) {
            if (part.length() > 1 && part.charAt(1) == '=') attributes.put(part.substring(0, 1), part.substring(2));
        }
        return attributes;
    }

    /**
     * client-first "n,,n=user,r=nonce" gets server-first "r=nonce+ours,s=salt,i=iterations".
     */
    private Document saslStart(Channel channel, String clientFirst) {
        String clientFirstBare = clientFirst.substring(clientFirst.indexOf("n=", 2));
        Map<String, String> attributes = attributes(clientFirstBare);
        // Only the single user given at start is accepted. The command's database and its
        // mechanism field are never read, so a SCRAM-SHA-256 request is still answered with SHA-1
        // proofs. A real MongoDB server looks the user up in that database and checks the
        // mechanism.
        if (!user.equals(attributes.get("n"))) return failure("Authentication failed.");
        byte[] nonce = new byte[18];
        new SecureRandom().nextBytes(nonce);
        String serverFirst = "r=" + attributes.get("r") + Base64.getEncoder().encodeToString(nonce)
                + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
        conversations.put(channel, new String[]{clientFirstBare, serverFirst});
        return reply(serverFirst, false);
    }

    /**
     * client-final "c=..,r=..,p=proof" is checked against the password; the reply proves the
     * server knows it too.
     */
    private Document saslContinue(Channel channel, String clientFinal) throws Exception {
        String[] conversation = conversations.remove(channel);
        if (conversation == null) return reply("", true);
        String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
        byte[] proof = Base64.getDecoder().decode(attributes(clientFinal).get("p"));
        String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;

        // MongoDB's SCRAM-SHA-1 uses the hex MD5 of "user:mongo:password" as the password.
        byte[] digest = MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        byte[] saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(hex.toString().toCharArray(), salt, ITERATIONS, 160)).getEncoded();
        byte[] clientKey = hmac(saltedPassword, "Client Key");
        byte[] clientSignature = hmac(MessageDigest.getInstance("SHA-1").digest(clientKey), authMessage);
        byte[] expected = new byte[clientKey.length];
        for (int i = 0; i < expected.length; i++) expected[i] = (byte) (clientKey[i] ^ clientSignature[i]);
        if (!MessageDigest.isEqual(expected, proof)) return failure("Authentication failed.");
        byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
        return reply("v=" + Base64.getEncoder().encodeToString(serverSignature), true);
    }

    private static byte[] hmac(byte[] key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    private static Document reply(String payload, boolean done) {
        return new Document("conversationId", 1).append("done", done)
                .append("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8))).append("ok", 1.0);
    }

    private static Document failure(String message) {
        return new Document("ok", 0.0).append("errmsg", message).append("code", 18).append("codeName", "AuthenticationFailed");
    }
}
