#!/usr/bin/env python3
"""ViewBinding generator: one <package>.databinding.<CamelName>Binding Java class per layout, as the
Android build makes them (androidx.viewbinding.ViewBinding, a public final field per view with an
android:id, <include android:id> as a field of the included layout's binding, getRoot(), inflate(),
bind()). Layouts whose binding is hand-written in src/main/java (or marked
tools:viewBindingIgnore="true") are skipped.

Usage: viewbinding.py <res dir> <output dir> <app package> <hand-written databinding dir>
"""
import os
import re
import shutil
import sys
import xml.etree.ElementTree as ET

ANDROID = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
VIEW_PACKAGE = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
                "TextureView": "android.view", "WebView": "android.webkit"}


def camel(name, upper_first=False):
    parts = [p for p in re.split(r"[_\W]+", name) if p]
    text = parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])
    return text[:1].upper() + text[1:] if upper_first else text[:1].lower() + text[1:]


def binding_name(layout):
    return camel(layout, True) + "Binding"


def view_class(el):
    tag = el.tag
    if tag == "view":
        tag = el.get("class", "View")
    if "." in tag:
        return tag
    if tag in ("fragment", "merge", "include", "FragmentContainerView"):
        return "androidx.fragment.app.FragmentContainerView" if tag == "FragmentContainerView" else "android.view.View"
    return "%s.%s" % (VIEW_PACKAGE.get(tag, "android.widget"), tag)


def view_id(el):
    value = el.get(ANDROID + "id", "")
    m = re.match(r"@\+?id/(.+)$", value)
    return m.group(1) if m else None


def fields_of(root, pkg):
    """(field name, id, java type, whether it is an <include>) for each view with an id, first wins."""
    found = {}
    for el in root.iter():
        if el is root or el.tag in ("requestFocus", "tag"):
            continue
        vid = view_id(el)
        if not vid:
            continue
        name = camel(vid)
        if name in found:
            continue
        if el.tag == "include":
            layout = el.get("layout", "").split("/")[-1]
            found[name] = (name, vid, "%s.databinding.%s" % (pkg, binding_name(layout)), True)
        else:
            found[name] = (name, vid, view_class(el), False)
    return [found[k] for k in sorted(found)]


class Imports:
    def __init__(self, own):
        self.by_simple = {own: None}
        self.used = set()

    def name(self, fq):
        simple = fq.rsplit(".", 1)[-1]
        if self.by_simple.get(simple, fq) != fq:
            return fq
        self.by_simple[simple] = fq
        self.used.add(fq)
        return simple


def generate_one(layout, root, pkg):
    cls = binding_name(layout)
    imp = Imports(cls)
    merge = root.tag == "merge"
    root_type = imp.name("android.view.View" if merge else view_class(root))
    view = imp.name("android.view.View")
    fields = fields_of(root, pkg)
    root_id = view_id(root)
    root_field = camel(root_id) if root_id and not merge else None
    if root_field and root_field not in [f[0] for f in fields]:
        fields = sorted(fields + [(root_field, root_id, view_class(root), False)])
    types = {f[0]: imp.name(f[2]) for f in fields}
    for n in ("android.view.LayoutInflater", "android.view.ViewGroup", "androidx.annotation.NonNull",
              "androidx.annotation.Nullable", "androidx.viewbinding.ViewBinding",
              "androidx.viewbinding.ViewBindings", pkg + ".R"):
        imp.name(n)

    out = []
    w = out.append
    w("  @NonNull\n  private final %s rootView;\n" % root_type)
    for name, _, _, _ in fields:
        w("\n  @NonNull\n  public final %s %s;\n" % (types[name], name))
    params = ["@NonNull %s rootView" % root_type] + ["@NonNull %s %s" % (types[f[0]], f[0]) for f in fields]
    w("\n  private %s(%s) {\n    this.rootView = rootView;\n" % (cls, ", ".join(params)))
    for name, _, _, _ in fields:
        w("    this.%s = %s;\n" % (name, name))
    w("  }\n\n  @Override\n  @NonNull\n  public %s getRoot() {\n    return rootView;\n  }\n" % root_type)
    if merge:
        w("\n  @NonNull\n  public static %s inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {\n"
          "    if (parent == null) {\n      throw new NullPointerException(\"parent\");\n    }\n"
          "    inflater.inflate(R.layout.%s, parent);\n    return bind(parent);\n  }\n" % (cls, layout))
    else:
        w("\n  @NonNull\n  public static %s inflate(@NonNull LayoutInflater inflater) {\n"
          "    return inflate(inflater, null, false);\n  }\n" % cls)
        w("\n  @NonNull\n  public static %s inflate(@NonNull LayoutInflater inflater,\n"
          "      @Nullable ViewGroup parent, boolean attachToParent) {\n"
          "    View root = inflater.inflate(R.layout.%s, parent, false);\n"
          "    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n" % (cls, layout))
    w("\n  @NonNull\n  public static %s bind(@NonNull %s rootView) {\n" % (cls, view))
    args = []
    lookups = []
    for name, vid, _, include in fields:
        if name == root_field:
            lookups.append("      %s %s = (%s) rootView;\n" % (types[name], name, types[name]))
            args.append(name)
        elif include:
            lookups.append("      id = R.id.%s;\n      %s %s = ViewBindings.findChildViewById(rootView, id);\n"
                           "      if (%s == null) {\n        break missingId;\n      }\n"
                           "      %s binding_%s = %s.bind(%s);\n"
                           % (vid, view, name, name, types[name], name, types[name], name))
            args.append("binding_" + name)
        else:
            lookups.append("      id = R.id.%s;\n      %s %s = ViewBindings.findChildViewById(rootView, id);\n"
                           "      if (%s == null) {\n        break missingId;\n      }\n" % (vid, types[name], name, name))
            args.append(name)
    ctor = "new %s(%s)" % (cls, ", ".join(["(%s) rootView" % root_type] + args))
    if any("break missingId" in l for l in lookups):
        w("    int id;\n    missingId: {\n")
        w("\n".join(lookups))
        w("\n      return %s;\n    }\n" % ctor)
        w("    String missingId = rootView.getResources().getResourceName(id);\n"
          "    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n")
    else:
        w("".join(l.replace("      ", "    ", 1) for l in lookups))
        w("    return %s;\n" % ctor)
    w("  }\n}\n")

    head = "// Generated by tools/viewbinding.py from res/layout/%s.xml. Do not edit.\n" % layout
    head += "package %s.databinding;\n\n" % pkg
    head += "".join("import %s;\n" % n for n in sorted(imp.used) if not n.startswith(pkg + ".databinding."))
    head += "\npublic final class %s implements ViewBinding {\n" % cls
    return head + "".join(out)


def generate(res_dir, out_dir, pkg, handwritten_dir):
    shutil.rmtree(out_dir, ignore_errors=True)
    pkg_dir = os.path.join(out_dir, *pkg.split("."), "databinding")
    os.makedirs(pkg_dir)
    layouts = {}
    if os.path.isdir(res_dir):
        # The plain layout/ folder wins over qualified ones (layout-land ...) for the same name.
        for folder in sorted(d for d in os.listdir(res_dir) if d == "layout" or d.startswith("layout-")):
            for name in sorted(os.listdir(os.path.join(res_dir, folder))):
                if name.endswith(".xml"):
                    layouts.setdefault(name[:-4], os.path.join(res_dir, folder, name))
    for layout, path in sorted(layouts.items()):
        cls = binding_name(layout)
        if os.path.exists(os.path.join(handwritten_dir, cls + ".java")):
            continue
        root = ET.parse(path).getroot()
        if root.get(TOOLS + "viewBindingIgnore") == "true":
            continue
        with open(os.path.join(pkg_dir, cls + ".java"), "w") as f:
            f.write(generate_one(layout, root, pkg))


if __name__ == "__main__":
    generate(*sys.argv[1:5])
