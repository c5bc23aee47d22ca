#!/usr/bin/env python3
"""Writes every file under src/main/resources/res/ that ResourceLoader opens: flat placeholder art,
the data tables, the maps of scenes 0-2, the strings and the music.  Run: python3 tools/genres.py"""
import os, struct, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')


def put(name, data):
    path = os.path.join(RES, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---- images: a 1-bit PNG of one colour, stored as loadPngBytes reads it -------------------------
def chunk(kind, body):
    return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))


def image(name, w, h, rgb):
    rows = (b'\0' + bytes((w + 7) // 8)) * h
    png = bytearray(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
                    + chunk(b'PLTE', bytes(rgb)) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))
    n = len(png)              # file: s32 length, the PNG without its signature, bytes n/4.. masked by n
    for k in range(4):
        png[n // 4 + k] ^= (n >> (24 - 8 * k)) & 255
    put(name + '.png', struct.pack('>i', n) + bytes(png[8:]))


GREY, RED, BLUE, GREEN, GOLD, BROWN = (128, 128, 128), (200, 40, 40), (40, 60, 200), (40, 160, 60), (220, 180, 40), (120, 80, 40)
SCREEN = (240, 320)
IMAGES = [  # folder/name, ids, size, colour
    ('logo/', [0, 1], SCREEN, BLUE), ('', ['backGround'], SCREEN, GREY), ('menu/', [0, 1, 2], SCREEN, BLUE),
    ('load/', [0], SCREEN, GREY), ('back/', [0], SCREEN, (60, 90, 140)), ('gameCg/', [0], SCREEN, GREY),
    ('project/', [0], SCREEN, GREY), ('smallgame/', [0, 1], SCREEN, GREY), ('smallgame/', [2], (32, 16), GOLD), ('tip/', [0], (200, 40), GOLD),
    ('task/', ['ok', 'no'], (48, 28), GREEN), ('task/', ['a0', 'skill0', 0, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13], (32, 32), GOLD),
    ('task/', [6], (120, 120), GOLD), ('task/', ['blood'], (126, 19), RED), ('music/', [0, 1], (64, 32), GOLD),
    ('head/', [0, 1, 2, 4, 6, 7, 8], (48, 48), BROWN), ('gm/', range(13), (120, 120), GREY),
    ('ArmLevel/', [1, 3], (120, 120), GREY), ('ArmLevel/', [5], (48, 48), BROWN), ('ArmLevel/', [0], (80, 119), GREY), ('ArmLevel/', [4], (450, 180), GREY),
    ('ArmLevel/', [6], (96, 24), GREY), ('shop/', [0, 1, 2], (120, 120), GREY), ('statusBar/', [0], (240, 24), GREY),
    ('blade/', range(5), (32, 32), GOLD), ('', [0], (48, 16), BROWN),            # 0.png: scene sheet, 3 tiles
    ('', ['t%d' % t for t in (58, 44, 45, 1, 2, 3, 20, 26, 34, 47, 48, 56, 59, 60, 61, 63, 69, 71)], (16, 16), BROWN),
    ('act/', [0], (160, 128), RED), ('act/', [1], (160, 128), GOLD), ('act/', [2], (160, 128), (160, 40, 160)),
    ('act/', [3], (160, 128), GREEN), ('act/', [4], (160, 128), BROWN), ('act/', [6], (160, 128), (240, 240, 240)),
    ('act/', [66], (232, 29), GOLD),                               # Npc's marker (itemGroups: scene 0)
    ('act/', [47], (31, 93), GOLD),                                # Boss's alert: two 31x31 rows 62 apart
    ('menu/', ['digit9'], (70, 10), GOLD), ('menu/', ['digit13'], (160, 16), GOLD), ('menu/', ['button1'], (89, 30), GREY),
]

# ---- table encoders: count widths per level, then the element, as ResourceLoader's readers ------
SHORTS, SHORTS_W, BYTES, BYTES_W = ('BB', 'h'), ('Bh', 'h'), ('BB', 'b'), ('Bh', 'b')
LAYER3, LAYER3_R, TILES, BLAYER3, LAYER4, INTS, BARRAY = (('BBB', 'h'), ('BBh', 'h'), ('Bhh', 'h'), ('BBB', 'b'),
                                                         ('BBBB', 'h'), ('B', 'i'), ('B', 'b'))


def enc(v, fmt):
    counts, elem = fmt
    if not counts:
        return struct.pack('>' + elem, v)
    return struct.pack('>' + counts[0], len(v)) + b''.join(enc(x, (counts[1:], elem)) for x in v)


def datafile(slots):
    """slots: one encoded table (or None for a header slot nothing reads) per header offset."""
    out, body = b'', 4 * len(slots)
    for t in slots:
        out += struct.pack('>i', body if t else 0)
        body += len(t or b'')
    return out + b''.join(t or b'' for t in slots)


def sectioned(per_scene, fmt):
    """seekSection: u8 n, n flags (1 = present), n s32 offsets from the end of this header."""
    tables, rel = [], []
    for t in per_scene:
        e = enc(t, fmt)
        if e not in tables:
            tables.append(e)
        rel.append(sum(map(len, tables[:tables.index(e)])))
    n = len(per_scene)
    return struct.pack('>B%db%di' % (n, n), n, *([1] * n + rel)) + b''.join(tables)


# ---- pictures ------------------------------------------------------------------------------------
# GameSprite pictures: pic -> (actions the code sets, w, h, act image); frame 0 is one part standing on posY
SPRITES = {0: (1, 48, 16, 4), 1: (18, 16, 16, 6), 2: (3, 16, 16, 6), 4: (35, 16, 16, 4), 6: (11, 24, 32, 4),
           7: (6, 32, 32, 4), 8: (8, 16, 16, 4), 9: (1, 32, 32, 4), 11: (11, 16, 16, 6), 12: (9, 16, 16, 6),
           13: (14, 16, 16, 6), 14: (6, 32, 32, 4), 15: (8, 16, 16, 6), 16: (1, 16, 16, 6), 17: (3, 16, 16, 6),
           20: (3, 16, 32, 6), 21: (2, 16, 16, 6), 22: (2, 16, 16, 6), 24: (3, 24, 16, 4)}
VIA_D, VIA_PERSON = (9, 13, 17, 18, 19, 20), (15, 16)  # GameSprite.draw takes these frames from drawLayerD / demoScripts


def sp(pic, i):
    return SPRITES[pic][i] if pic in SPRITES else 0


def part(pic):
    return [sp(pic, 3), 1, 0, 0 if pic == 0 else -sp(pic, 2)]


G = range(25)
clipRects = [[[0, 0, sp(p, 1), sp(p, 2)]] if p in SPRITES else [] for p in G]
framePieces = [[part(p)] if p in SPRITES and p not in VIA_D + VIA_PERSON else [] for p in G]
drawLayerD = [[part(p)] if p in SPRITES and p in VIA_D else [] for p in range(21)]
layerAnimation = [[[0] * (3 if p == 8 else 8 if p == 13 else 1)] * sp(p, 0) for p in G]  # pic 8 (belt) reads ticks 0-2;
# pic 13's spawn effect (Projectile subtypes 17-19) calls the wave in at its tick 5
frameOffsets = [[0, 0 if p == 0 else -sp(p, 2)] * sp(p, 0) for p in G]
drawPoints = [[sp(p, 1), sp(p, 2)] * sp(p, 0) for p in G]

# Actor pictures 0-10: 0 player, 1-9 enemies (Boss enemyStats), 1 also the NPCs, 10 Npc type 12.
ACTIONS = 60                                      # the player's actions go up to 59
# Player actions whose ticks or frame ids Player2.update acts on: 13 fires on ticks 17, 31 and 45;
# 44 shoots on tick 7; 47 rises on frame 30; 52 steps back on frame 42 and lunges on 51; 54 shakes
# the view on frame 78 (13 and 54 also act on ticks 2, 10 and 17). The rest are four frames of 0.
PLAYER_SEQ = {13: [0] * 46, 44: [0] * 8, 47: [30, 30, 0, 0], 52: [42, 42, 42, 51, 0, 0], 54: [0] * 9 + [78] + [0] * 8}
ACTOR = [(20, 38)] + [(24, 48)] * 10              # body box w, h (Player2.footBox reaches 39 below the top)
boxSizes = [[w, h] * ACTIONS for w, h in ACTOR]
boxOffsets = [[-w // 2, 0] * ACTIONS for w, h in ACTOR]
partRects = [[0, 0, w, h] for w, h in ACTOR]     # region 1 of each picture
tileTable = partRects[:10]                       # Boss part regions


def actor_part(img, pic):
    return [[img, 1, -ACTOR[pic][0] // 2, -ACTOR[pic][1]]]


actorLayerA = [actor_part(3, p) if p in range(1, 10) else [] for p in range(10)]   # NPCs
actorLayerE = [actor_part(2, p) if p in (1, 2, 3, 4, 5, 8) else [] for p in range(9)]
actorLayerF = [actor_part(2, p) if p in (6, 9) else [] for p in range(10)]
actorLayerD = [actor_part(2, p) if p == 7 else [] for p in range(8)]
actorLayerB = [actor_part(3, 10) if p == 10 else [] for p in range(11)]
ATTACKS_PLAYER = (8, 9, 10, 13, 16, 21, 52, 53, 54)
ATTACKS_ENEMY = (1, 4, 6, 7, 8, 9, 13, 15, 16, 18, 19, 25, 26, 31, 32, 36)
attackIndex = [[0 if a in (ATTACKS_PLAYER if t < 3 else ATTACKS_ENEMY) else -1 for a in range(ACTIONS)]
               for t in range(12)]                # rows: player types 0-2, enemy attack types 3-11
animBytes = [[[0] + [-1] * 45] if t < 3 else [[0, 0] + [-1] * 14] for t in range(12)]  # hit ticks: the player's
# first (a row as long as its longest attack), an enemy's first two (Boss.strike looks after its tick); -1 no hit
animTiles = [[[0, -40, 40, 40]]] * 12             # in front of the actor, 40 high

put('DrawOtherData', datafile([enc(clipRects, TILES), enc(framePieces, LAYER3), enc([], LAYER3),
                               enc(frameOffsets, SHORTS), enc(drawPoints, SHORTS), enc(boxSizes, BYTES),
                               enc(boxOffsets, BYTES), enc(animBytes, BLAYER3), enc(animTiles, LAYER3),
                               enc(partRects, BYTES), enc(layerAnimation, LAYER3_R), enc(drawLayerD, LAYER3_R)]))
put('DrawActorData', datafile([enc(actorLayerA, LAYER3), enc(actorLayerD, LAYER3), enc(actorLayerE, LAYER3),
                               enc([actor_part(0, 0) * 79], LAYER3_R), enc(actorLayerF, LAYER3),
                               enc(actorLayerB, LAYER3_R)]))

# ---- scenes: 0 town, 1 prologue (new game), 2 stage ---------------------------------------------
# Tile codes (Game.tileAt): 1 air, 2 floor (stops falls and rises), -2 wall (also stops walking),
# 5 one-way ledge (stops falls only); 0 is outside the map and stops walking.
MAPS = [(30, 20, []),
        (40, 20, [(18, 20, 0, 40, 2), (13, 14, 23, 40, 5)]),
        (60, 20, [(18, 20, 0, 60, 2), (15, 18, 30, 32, -2)])]   # (rows from, to, cols from, to, code)
for n, (w, h, fills) in enumerate(MAPS):
    cells = [1] * (w * h)
    for r0, r1, c0, c1, code in fills:
        for r in range(r0, r1):
            cells[r * w + c0:r * w + c1] = [code] * (c1 - c0)
    pairs = b''.join(bytes([{2: 1, -2: 2, 5: 3}.get(c, 0), 0]) for c in cells)   # sheet frame from 1, flip
    put('data/newbig%d.bin' % n, struct.pack('>hhi%dbi' % len(cells), w, h, len(cells), *cells, len(pairs))
        + pairs + struct.pack('>ii', 0, 0))

ENEMY = [200, 0, 0, 0, 960]    # hp-100 (300 outlasts the six blows that raise Boss's alert), stats22 (script row),
# stats17 (enemyStats row 0: pic 1), x limits
WAIT = [[100, 30]]             # script step: wait 30 ticks
SCENES = [  # per-scene SpData tables
    dict(sceneIndex=[0, 40, 250, 0, 1, -1, 0, -1],  # stageType, player start x, y, task, next scene, boss row,
         # stage event, opening script (Player2's demoScripts row, -1 none)
         safeAreas=[[0, 0, 480, 180], [0, 318, 480, 40], [-40, 0, 40, 400], [480, 0, 40, 400]],  # blocked
         pathTable=[[x, 240, 0, 1, -1, 0, t, 0, 100] for x, t in ((100, 8), (200, 9), (300, 7), (400, 11))]),
    dict(sceneIndex=[0, 40, 288, 2, 2, -1, 0, 19],  # task 2: stand on the ledge right of x 366; script 19
         itemTable=[[160, 224, 64, 64, 0, 0], [224, 224, 64, 64, 1, 0]],   # a hill: slope up, slope down
         objectTable=[[400, 288, 0, 0, 32, 120, 0, 0, 12]],                # ladder (Enemy kind 12)
         armTable=[[100, 288, 4]], effectTable=[[320, 288] + ENEMY]),     # pickup, enemy
    dict(sceneIndex=[0, 40, 288, 5, 0, 0, 17, -1],  # task 5: the boss (personTable row 0) dies
         stepTable=[[400, 272, 48, 16, 20]],             # hazard zone: x, y, w, h, damage
         spriteTable=[[0, 3, 0, 560, 240, 2, 0, 0, 560, 240, 720, 240]],  # moving platform on a 2-point path
         objectTable=[[200, 288, 26, 20, 1, -1, 8, 9, 10],  # switch: event 26 on object 1, no cut-scene; states 8-10
                      [260, 288, 0, 0, 32, 64, 0, 0, 13]],  # the object it opens (Enemy kind 13, hidden)
         armTable=[[120, 288, 3]], effectTable=[[300, 288] + ENEMY, [660, 288] + ENEMY],
         bodyTable=[[150, 288, 0, 0, 1, -1]])]                  # button: arms object 0 (the switch)
SLOTS = {0: 'stepTable', 2: 'platformDefs', 3: 'platformCellPositions', 4: 'safeAreas', 5: 'spriteTable',
         6: 'armTable', 7: 'petTable', 9: 'effectTable', 11: 'objectTable', 13: 'flagTable', 14: 'weaponTable',
         15: 'bodyTable', 17: 'itemTable', 18: 'pathTable', 19: 'buildTable'}
put('SpData', datafile([sectioned([s['sceneIndex'] for s in SCENES], INTS) if i == 1 else
                        sectioned([s.get(SLOTS[i], []) for s in SCENES], SHORTS) if i in SLOTS else None
                        for i in range(20)]))
put('trackInfor', datafile([sectioned([[]] * 3, SHORTS),
                            sectioned([[WAIT] * len(s.get('effectTable', [])) for s in SCENES], LAYER3),
                            sectioned([[], [], [[[2, 288] + ENEMY, [2, 288] + ENEMY]]], LAYER3)]))  # wave 0

other = {0: enc(attackIndex, BYTES), 1: enc([[0, 0, 0]] * 3, BYTES),         # sheet 0.png, back/0, layout 0
         2: enc([[2, 600, 0, 40, 320, 0, 0, 3, -1, 0, 288]], SHORTS),          # wave zone in scene 2
         4: enc([64, 63, 61, 57, 52, 45, 38, 29, 20, 10, 0, -10, -20, -29, -38, -45, -52, -57, -61, -63,
                 -64, -63, -61, -57, -52, -45, -38, -29, -20, -10, 0, 10, 20, 29, 38, 45, 52, 57, 61, 63], BARRAY),
         5: enc([[66, 0], [3, 0], [47, 1, 2]], BYTES), 6: enc(tileTable, SHORTS_W),
         7: enc([[PLAYER_SEQ.get(a, [0] * 4) if p == 0 else [0] * 4 for a in range(ACTIONS)] for p in range(11)], LAYER3),
         8: enc([], SHORTS_W), 10: enc([[a if a in PLAYER_SEQ else 0 for a in range(ACTIONS)]] * 20, BYTES),
         11: enc([[0] * ACTIONS] * 11, BYTES),
         12: enc([[]] * 3, BYTES), 13: enc([[0, 0, 0]], BYTES), 16: enc([], SHORTS),
         17: enc([[0, 0, 20, 40]], BYTES_W), 21: enc([], SHORTS_W)}
put('OtherData', datafile([other.get(i) for i in range(22)]))
PROLOGUE = [[-1, 0], [108, 54], [108, 50], [-2, 0], [100, 5]]  # say 0; wait for right, then up; say 1; its end loads scene 2
demoScripts = [[part(p)] if p in VIA_PERSON else PROLOGUE if p == 19 else WAIT if p == 20 else [] for p in range(21)]
ATTACK = [[13, 0], [100, 15]]  # an enemy's sequence 2, run when the player is in reach: strike, then wait
BOSS = [[57, 0], [0, 0], [100, 30], [55, 0], [100, 10], [0, 0]]  # the boss (Boss.think): 57 walks up to the player; 55 turns and strikes
put('PersonData', datafile([enc(demoScripts, LAYER3), enc([BOSS], LAYER3), enc([[WAIT, WAIT, ATTACK] + [WAIT] * 4], LAYER4),
                            enc([[880, 288, 100, 0, 5, 640, 960]], SHORTS), None]))   # boss: enemyStats row 5
put('effectData', datafile([enc([], BYTES_W)]))


# ---- strings (modified UTF-8 after a u16 length, as readUTF) -------------------------------------
def strings(lst):
    return struct.pack('>h', len(lst)) + b''.join(struct.pack('>H', len(s.encode())) + s.encode() for s in lst)


data = bytearray(2130)
for at, lst in ((0, ['你好，勇士。', '前方有敌人，小心！', '任务完成！']),
                (253, ['新游戏', '继续游戏', '声音', '退出', '没有存档', '暂停', '游戏结束']),
                (755, ['武器']), (1413, []), (2126, []), (2128, ['技能冷却中', '能量不足', '技能未解锁', '任务完成'])):
    data[at:at + len(strings(lst))] = strings(lst)
put('StringData', bytes(data))
put('string', strings(['升级成功', '升到', '级', '', '', '', '', '等级']))

# ---- music: format 0, one track, four notes -------------------------------------------------------
notes = b''.join(bytes([0, 0x90, n, 64, 0x60, 0x80, n, 0]) for n in (60, 64, 67, 72))
put('music/music.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk'
    + struct.pack('>I', len(notes) + 4) + notes + b'\0\xff\x2f\0')

for folder, names, (w, h), colour in IMAGES:
    for nm in names:
        image('%s%s' % (folder, nm), w, h, colour)
