// Stand-in for NeoForge's FML mixin setup: a -javaagent running the real Mixin (client side, or server side with
// -Dfml.dedicatedServer=true) through this Mixin service.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import java.io.*;
import java.lang.instrument.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.regex.Pattern;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;

public class MixinAgent extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
    static final Pattern SKIP = Pattern.compile("(javax?|jdk|sun|kotlin|com/(sun|google|electronwill)|org/(spongepowered|objectweb|slf4j|junit|apache)|net/(jodah|neoforged/(bus|fml/loading)))/");
    static final ThreadLocal<Boolean> BUSY = new ThreadLocal<>();
    static final ClassLoader LOADER = MixinAgent.class.getClassLoader();
    static IMixinTransformerFactory factory;
    final Map<IPropertyKey, Object> props = new HashMap<>();

    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory"); // for the bus
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(ModLoader.DEDICATED_SERVER ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT); // else singleplayer: the physical client
        for (Config c : ModLoader.read("mixins")) Mixins.addConfiguration(c.get("config"));
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer mixin = factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            public byte[] transform(ClassLoader l, String n, Class<?> c, ProtectionDomain d, byte[] b) {
                // Classes with no defining loader, classes matched by SKIP, and classes loaded
                // while this thread is already transforming pass through unchanged, so mixins
                // never reach them; BUSY stops the transformer from running again on classes that
                // Mixin itself loads mid-transform.
                if (l == null || n == null || BUSY.get() != null || SKIP.matcher(n).lookingAt()) return null;
                BUSY.set(true);
                try {
                    return mixin.transformClassBytes(n = n.replace('/', '.'), n, b);
                } catch (Throwable t) { // the JVM would swallow it silently
                    System.err.println("[MixinAgent] mixing into " + n + " failed:");
                    t.printStackTrace();
                    return null;
                } finally {
                    BUSY.remove();
                }
            }
        });
    }

    // The Mixin service (named in META-INF/services)
    record Key(String name) implements IPropertyKey {}

    public String getName() { return "FML stand-in"; }
    public boolean isValid() { return true; }
    public void offer(IMixinInternal i) {
        if (i instanceof IMixinTransformerFactory f) factory = f;
        super.offer(i);
    }
    public IClassProvider getClassProvider() { return this; }
    public IClassBytecodeProvider getBytecodeProvider() { return this; }
    public ITransformerProvider getTransformerProvider() { return null; }
    public IClassTracker getClassTracker() { return null; }
    public IMixinAuditTrail getAuditTrail() { return null; }
    public Collection<String> getPlatformAgents() { return List.of(); }
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    public InputStream getResourceAsStream(String n) { return LOADER.getResourceAsStream(n); }

    protected ILogger createLogger(String name) { // WARN and above, to stderr
        return new LoggerAdapterConsole(name) {
            public void log(Level l, String m, Object... p) { if (l.compareTo(Level.WARN) <= 0) super.log(l, m, p); }
            public void log(Level l, String m, Throwable t) { if (l.compareTo(Level.WARN) <= 0) super.log(l, m, t); }
        };
    }

    public URL[] getClassPath() { return new URL[0]; }
    public Class<?> findClass(String n) throws ClassNotFoundException { return findClass(n, true); }
    public Class<?> findClass(String n, boolean init) throws ClassNotFoundException { return Class.forName(n, init, LOADER); }
    public Class<?> findAgentClass(String n, boolean init) throws ClassNotFoundException { return findClass(n, init); }

    public ClassNode getClassNode(String n) throws ClassNotFoundException, IOException { return getClassNode(n, true, 0); }
    public ClassNode getClassNode(String n, boolean t) throws ClassNotFoundException, IOException { return getClassNode(n, t, 0); }
    public ClassNode getClassNode(String n, boolean t, int flags) throws ClassNotFoundException, IOException {
        try (InputStream in = getResourceAsStream(n.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(n);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        }
    }

    public IPropertyKey resolveKey(String n) { return new Key(n); }
    public <T> T getProperty(IPropertyKey k) { return (T) props.get(k); }
    public void setProperty(IPropertyKey k, Object v) { props.put(k, v); }
    public <T> T getProperty(IPropertyKey k, T def) { return (T) props.getOrDefault(k, def); }
    public String getPropertyString(IPropertyKey k, String def) { return String.valueOf(props.getOrDefault(k, def)); }
}
