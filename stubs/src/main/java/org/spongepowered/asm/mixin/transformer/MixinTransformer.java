// Stand-in for Mixin's MixinTransformer (not the real library): weaves the configs' mixins into their target classes at build time (ASM).
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.MethodRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Run over the compiled classes folder (args[0]): each {@code *.mixins.json} there names its mixins; a mixin's members other
 * than {@code @Shadow} ones ({@code @Unique} fields, handlers, their lambdas) are copied into the target, its references to
 * itself becoming references to the target, and each {@code @Inject} handler is called at HEAD or before each return of the
 * target methods that the refmap names. A target already holding a mixin's methods is left as it is.
 */
public final class MixinTransformer implements Opcodes {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String RETURNABLE = CALLBACK_INFO + "Returnable";

    private MixinTransformer() {
    }

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        List<Path> configs;
        try (Stream<Path> files = Files.list(classes)) {
            configs = files.filter(f -> f.getFileName().toString().endsWith(".mixins.json")).sorted().toList();
        }
        for (Path config : configs) applyConfig(classes, config);
    }

    @SuppressWarnings("unchecked")
    private static void applyConfig(Path classes, Path file) throws IOException {
        JsonObject config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        String pkg = config.get("package").getAsString().replace('.', '/');
        JsonObject mappings = config.has("refmap")
                ? JsonParser.parseString(Files.readString(classes.resolve(config.get("refmap").getAsString()))).getAsJsonObject().getAsJsonObject("mappings")
                : new JsonObject();
        for (JsonElement name : config.getAsJsonArray("mixins")) {
            ClassNode mixin = read(classes.resolve(pkg + "/" + name.getAsString() + ".class"));
            JsonObject refs = mappings.has(mixin.name) ? mappings.getAsJsonObject(mixin.name) : new JsonObject();
            for (Type type : (List<Type>) value(annotation(mixin.invisibleAnnotations, MIXIN), "value")) {
                Path targetFile = classes.resolve(type.getInternalName() + ".class");
                ClassNode target = read(targetFile);
                if (apply(mixin, target, refs)) write(targetFile, target);
            }
        }
    }

    private static boolean apply(ClassNode mixin, ClassNode target, JsonObject refs) {
        Remapper remapper = new SimpleRemapper(mixin.name, target.name);
        List<MethodNode> methods = mixin.methods.stream()
                .filter(m -> !m.name.equals("<init>") && annotation(m.invisibleAnnotations, SHADOW) == null).toList();
        for (MethodNode method : methods) {
            String desc = remapper.mapMethodDesc(method.desc);
            // If any non-shadow mixin method already exists with the same name and descriptor, the
            // whole mixin is skipped for this target, so running again over woven classes changes
            // nothing; Mixin itself would instead overwrite the target's method.
            if (target.methods.stream().anyMatch(m -> m.name.equals(method.name) && m.desc.equals(desc))) return false;
        }
        for (FieldNode field : mixin.fields) {
            if (annotation(field.invisibleAnnotations, SHADOW) != null) continue;
            target.fields.add(new FieldNode(field.access, field.name, remapper.mapDesc(field.desc),
                    remapper.mapSignature(field.signature, true), field.value));
        }
        for (MethodNode method : methods) {
            MethodNode copy = new MethodNode(method.access, method.name, remapper.mapMethodDesc(method.desc),
                    remapper.mapSignature(method.signature, false), method.exceptions.toArray(new String[0]));
            method.accept(new MethodRemapper(copy, remapper));
            target.methods.add(copy);
            AnnotationNode inject = annotation(method.invisibleAnnotations, INJECT);
            if (inject != null) inject(target, copy, inject, refs);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void inject(ClassNode target, MethodNode handler, AnnotationNode inject, JsonObject refs) {
        boolean cancellable = Boolean.TRUE.equals(value(inject, "cancellable"));
        String at = (String) value(((List<AnnotationNode>) value(inject, "at")).get(0), "value");
        // Only HEAD and RETURN are handled, and any other point fails the build; Mixin also
        // accepts other injection points such as TAIL and INVOKE.
        if (!at.equals("HEAD") && !at.equals("RETURN")) throw new IllegalStateException("Unsupported @At(\"" + at + "\") on " + handler.name);
        for (String selector : (List<String>) value(inject, "method")) {
            // refmap entries read "Lowner;name(desc)"; an unmapped selector is "name" or "name(desc)"
            String mapped = refs.has(selector) ? refs.get(selector).getAsString() : selector;
            int semi = mapped.indexOf(';');
            if (mapped.startsWith("L") && semi >= 0 && (mapped.indexOf('(') < 0 || semi < mapped.indexOf('('))) mapped = mapped.substring(semi + 1);
            int paren = mapped.indexOf('(');
            String name = paren < 0 ? mapped : mapped.substring(0, paren);
            String desc = paren < 0 ? null : mapped.substring(paren);
            List<MethodNode> found = target.methods.stream()
                    .filter(m -> m.name.equals(name) && (desc == null || m.desc.equals(desc)) && m.instructions.size() > 0).toList();
            if (found.isEmpty()) throw new IllegalStateException("No target " + selector + " for " + handler.name + " in " + target.name);
            for (MethodNode method : found) {
                if (at.equals("HEAD")) {
                    method.instructions.insert(callback(target, method, handler, cancellable, true));
                    continue;
                }
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) {
                        method.instructions.insertBefore(insn, callback(target, method, handler, cancellable, false));
                    }
                }
            }
        }
    }

    /** Builds the callback info, calls the handler, then returns early if cancelled (HEAD) or leaves the return value (RETURN). */
    private static InsnList callback(ClassNode target, MethodNode method, MethodNode handler, boolean cancellable, boolean head) {
        Type[] args = Type.getArgumentTypes(method.desc);
        Type returnType = Type.getReturnType(method.desc);
        String info = Type.getArgumentTypes(handler.desc)[args.length].getInternalName();
        boolean withValue = !head && returnType.getSort() != Type.VOID;
        int local = method.maxLocals;
        method.maxLocals += withValue ? 1 + returnType.getSize() : 1;
        InsnList code = new InsnList();
        if (withValue) code.add(new VarInsnNode(returnType.getOpcode(ISTORE), local + 1));
        code.add(new TypeInsnNode(NEW, info));
        code.add(new InsnNode(DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        if (withValue) {
            code.add(new VarInsnNode(returnType.getOpcode(ILOAD), local + 1));
            box(code, returnType);
        }
        code.add(new MethodInsnNode(INVOKESPECIAL, info, "<init>", withValue ? "(Ljava/lang/String;ZLjava/lang/Object;)V" : "(Ljava/lang/String;Z)V"));
        code.add(new VarInsnNode(ASTORE, local));
        boolean staticHandler = (handler.access & ACC_STATIC) != 0;
        if (!staticHandler) code.add(new VarInsnNode(ALOAD, 0));
        int index = (method.access & ACC_STATIC) != 0 ? 0 : 1;
        for (Type arg : args) {
            code.add(new VarInsnNode(arg.getOpcode(ILOAD), index));
            index += arg.getSize();
        }
        code.add(new VarInsnNode(ALOAD, local));
        code.add(new MethodInsnNode(staticHandler ? INVOKESTATIC : INVOKESPECIAL, target.name, handler.name, handler.desc));
        if (withValue) {
            code.add(new VarInsnNode(ALOAD, local));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, RETURNABLE, "getReturnValue", "()Ljava/lang/Object;"));
            unbox(code, returnType);
        } else if (head && cancellable) {
            LabelNode proceed = new LabelNode();
            code.add(new VarInsnNode(ALOAD, local));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, CALLBACK_INFO, "isCancelled", "()Z"));
            code.add(new JumpInsnNode(IFEQ, proceed));
            if (returnType.getSort() != Type.VOID) {
                code.add(new VarInsnNode(ALOAD, local));
                code.add(new MethodInsnNode(INVOKEVIRTUAL, RETURNABLE, "getReturnValue", "()Ljava/lang/Object;"));
                unbox(code, returnType);
            }
            code.add(new InsnNode(returnType.getOpcode(IRETURN)));
            code.add(proceed);
        }
        return code;
    }

    /**
     * Only boolean and reference return values get through, and any other primitive throws here;
     * Mixin boxes every primitive type for a CallbackInfoReturnable.
     */
    private static void box(InsnList code, Type type) {
        if (type.getSort() == Type.BOOLEAN) {
            code.add(new MethodInsnNode(INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;"));
        } else if (type.getSort() < Type.ARRAY) {
            throw new IllegalStateException("Unsupported return type " + type);
        }
    }

    /**
     * The same limit applies on the way back: a boolean is cast and unwrapped, and an object or
     * array is only cast to its type, while any other primitive throws, unlike Mixin.
     */
    private static void unbox(InsnList code, Type type) {
        if (type.getSort() == Type.BOOLEAN) {
            code.add(new TypeInsnNode(CHECKCAST, "java/lang/Boolean"));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, "java/lang/Boolean", "booleanValue", "()Z"));
        } else if (type.getSort() >= Type.ARRAY) {
            code.add(new TypeInsnNode(CHECKCAST, type.getInternalName()));
        } else {
            throw new IllegalStateException("Unsupported return type " + type);
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        return annotations == null ? null : annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String key) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private static ClassNode read(Path file) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    private static void write(Path file, ClassNode node) throws IOException {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected ClassLoader getClassLoader() {
                return MixinTransformer.class.getClassLoader();
            }
        };
        node.accept(writer);
        Files.write(file, writer.toByteArray());
    }
}
