package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Stand-in for the game test server: starts the loader as a dedicated server, runs every {@code @GameTest}
 * of the {@code @GameTestHolder} classes in a fresh level, prints a line per test and the totals, and
 * exits 1 if any failed.
 */
public final class GameTestServer {
    public static void main(String[] args) throws Throwable {
        FMLLoader.start(Dist.DEDICATED_SERVER);
        int passed = 0;
        int failed = 0;
        for (String holder : FMLLoader.scan(GameTestHolder.class)) {
            Method[] methods = Class.forName(holder).getMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test == null) continue;
                String failure = run(method, test.timeoutTicks());
                System.out.println((failure == null ? "PASS " : "FAIL ") + holder + "." + method.getName()
                        + (failure == null ? "" : ": " + failure));
                if (failure == null) passed++;
                else failed++;
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        System.exit(failed > 0 ? 1 : 0);
    }

    private static String run(Method method, int timeoutTicks) {
        GameTestHelper helper = new GameTestHelper();
        try {
            method.invoke(null, helper);
            return helper.run(timeoutTicks) ? null : "timed out after " + timeoutTicks + " ticks";
        } catch (Throwable e) {
            return (e instanceof InvocationTargetException ? e.getCause() : e).toString();
        }
    }
}
